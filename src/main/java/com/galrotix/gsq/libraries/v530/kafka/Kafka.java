/*
 * Manages the Kafka service, where restarting means restarting only the Broker process. Summary
 * properties and the authorization status are read from the default branch of server.properties.
 * Turning Ranger on or off stops the Broker, changes each broker host, adds or removes the
 * authorizer entry in server.properties, and starts the Broker again.
 */
package com.galrotix.gsq.libraries.v530.kafka;

import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;
import cn.hutool.core.collection.CollUtil;

import com.google.common.base.Joiner;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.zookeeper.Zookeeper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Serve(version = "2.4.1", type = ClassifyHandler.BIGDATA, handler = ServeHandler.MASTER_ELECTION_MODE, depends = Zookeeper.class,
        labels = {"消息队列", "中间件"}, pkg = "kafka", description = "高吞吐量无事物型消息队列", order = 8)
@Slf4j
public class Kafka extends AbstractServe {

    // This key and value are the single marker for Ranger authorization: extendProperties compares
    // against them, and the authority methods add or remove them.
    private final String rangerKey = "authorizer.class.name";
    private final String rangerValue = "org.apache.ranger.authorization.kafka.authorizer.RangerKafkaAuthorizer";

    /**
     * 只重启broker
     */
    @Override
    public synchronized void restart() {
        this.getProcessByName("Broker").restart();
    }

    @Override
    protected void extendProperties(Map<String, String> properties) {
        Map<String, String> serverProMap = getConfigDefaultContentToMap("server.properties");
        List<AbstractHost> hosts = this.getProcessByName("Broker").getHosts();
        // Every broker host is listed as name:9092, so k1 and k2 give k1:9092,k2:9092.
        String address = Joiner.on(",").join(hosts.stream().map(host -> host.getName() + ":9092")
                .collect(Collectors.toList()));
        properties.put("地址", address);
        properties.put("ZK地址", serverProMap.get("zookeeper.connect"));
        properties.put("kerberos认证", "关闭");
        // Objects.equals treats a missing key as off, and only the exact RangerKafkaAuthorizer
        // class counts as on.
        if (Objects.equals(serverProMap.get(rangerKey), rangerValue)) {
            properties.put("权限管理", "开启");
        } else {
            properties.put("权限管理", "关闭");
        }

        // These values are copied from server.properties as stored, and retention is shown in
        // hours.
        properties.put("写入线程", serverProMap.get("num.network.threads"));
        properties.put("落盘线程", serverProMap.get("num.io.threads"));
        properties.put("topc切片", serverProMap.get("num.partitions"));
        properties.put("数据时限", serverProMap.get("log.retention.hours") + "小时");
        properties.put("数据目录", serverProMap.get("log.dirs"));
    }

    @Override
    public void activeAuthority() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        // Ranger is checked before the Broker stops, so a failed check changes nothing.
        if (!ranger.isInstalled() || !ranger.isAvailable()) {
            throw new RuntimeException("ranger服务异常!");
        }
        AbstractProcess<AbstractHost> broker = this.getProcessByName("Broker");
        String hostname = CollUtil.getFirst(ranger.getProcessByName("RangerAdmin").getHosts()).getName();
        //1.停止进程 2.修改配置

        broker.stop();
        AbstractProcess<SdpHost530Impl> impl = this.getProcessByNameForImpl(broker.getName());
        for (SdpHost530Impl hostImpl : impl.getHosts()) {
            // Each host whose kafkaOpenRanger returns true causes the same single authorizer pair
            // to be written into the default branch.
            if (hostImpl.kafkaOpenRanger(hostname)) {
                HashMap<String, String> map = new HashMap<>();
                map.put(rangerKey, rangerValue);
                this.updateConfigDefault("server.properties", map);
            }
        }
        //4.拉起进程
        broker.start();
    }

    @Override
    public void inactiveAuthority() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (!ranger.isInstalled() || !ranger.isAvailable()) {
            throw new RuntimeException("ranger服务异常!");
        }
        AbstractProcess<AbstractHost> broker = this.getProcessByName("Broker");
        //1.停止broker
        broker.stop();
        AbstractProcess<SdpHost530Impl> impl = this.getProcessByNameForImpl(broker.getName());
        for (SdpHost530Impl hostImpl : impl.getHosts()) {
            if (hostImpl.kafkaCloseRanger()) {
                // For each host whose kafkaCloseRanger returns true, the whole default branch is
                // reread, the authorizer key is dropped, and the full map is written back.
                Map<String, String> defaultContentToMap = this.getConfigDefaultContentToMap("server.properties");
                defaultContentToMap.remove(rangerKey);
                this.getConfigByName("server.properties")
                        .updateDefaultConfig(defaultContentToMap);
            }
        }
        //6.拉起进程
        broker.start();
    }

    @Override
    public RpcRespond<String> isServeAvailable() {
        Set<AbstractHost> hosts = this.getHosts();
        for (AbstractHost host : hosts) {
            // Only the first active host is asked, and the check targets that host at the Broker
            // port. The failure response is returned only when no host is active.
            if (host.isHostActive()) {
                SdpHost530Impl hostImpl = (SdpHost530Impl) sdpManager.getExpectHostByName(host.getHostname());
                String broker = host.getHostname() + ":" + this.getProcessByName("Broker").getPort();
                return hostImpl.checkServe("kafka", broker);
            }
        }
        return new RpcRespond<>(false, "节点均不可用", "节点均不可用");
    }
}
