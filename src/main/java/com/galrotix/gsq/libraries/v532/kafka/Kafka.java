/*
 * Manages the Kafka service: it creates Kerberos users and keytabs at install, builds summary
 * properties from the default branch of server.properties, and offers paired actions that turn
 * Ranger authorization on or off. Each action first checks that Ranger is up, then stops Broker
 * and applies a per-host change. It then updates the authorizer entry in server.properties, starts
 * Broker again, and registers or removes the Ranger plugin. Both availability checks read that
 * same entry, so exactly one action is offered while Ranger is up.
 */
package com.galrotix.gsq.libraries.v532.kafka;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Available;
import cn.gsq.sdp.core.annotation.Function;
import cn.gsq.sdp.core.annotation.Serve;
import cn.hutool.core.collection.CollUtil;

import com.google.common.base.Joiner;
import com.galrotix.gsq.libraries.utils.HostUtil;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.SdpKerbyIFace;
import com.galrotix.gsq.libraries.v532.zookeeper.Zookeeper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * @class_name Kafka
 * @description kafka服务
 **/
@Slf4j
@Serve(
        version = "2.4.1",
        labels = {"消息队列","中间件"},
        type = ClassifyHandler.BIGDATA,
        handler = ServeHandler.MASTER_ELECTION_MODE,
        depends = {Zookeeper.class},
        pkg = "kafka",
        description = "高吞吐无事物型消息队列",
        order = 9
)
public class Kafka extends AbstractServe {

    // Client used for Kerberos principal creation and for registering, removing and syncing the
    // Ranger plugin.
    @Autowired
    SdpKerbyIFace extraIFace;
    // The presence of this exact key/value pair in server.properties is the only signal the code
    // uses for whether Ranger authorization is on.
    private final String rangerKey="authorizer.class.name";
    private final String rangerValue="org.apache.ranger.authorization.kafka.authorizer.RangerKafkaAuthorizer";
    @Override
    protected void initServe(Blueprint.Serve blueprint) {
        // One service principal is created, then a machine principal and a keytab for every host
        // in the cluster, not only for Broker hosts.
        extraIFace.createNormalUser("kafka");
        for (AbstractHost host : sdpManager.getHostManager().getHosts()) {
            extraIFace.createMachineUser("kafka",host.getHostname());
            SdpHost532Impl impl = (SdpHost532Impl)sdpManager.getExpectHostByName(host.getName());
            // The host is looked up by name and cast to SdpHost532Impl. The local hostname of the
            // machine running this code is passed as the first argument.
            impl.createKeytab(HostUtil.getHostname(),"kafka",host.getHostname(),"9007");
        }
    }

    // Only the Broker process is restarted. The method is synchronized, so restart calls on this
    // instance run one at a time.
    @Override
    public synchronized void restart() {
        getProcessByName("Broker").restart();
    }

    @Override
    protected void extendProperties(Map<String, String> properties) {
        Map<String, String> serverProMap = getConfigDefaultContentToMap("server.properties");
        List<AbstractHost> hosts = getProcessByName("Broker").getHosts();
        // Example: Broker hosts k1 and k2 give "k1:9092,k2:9092". Port 9092 is fixed here rather
        // than read from server.properties.
        String address = Joiner.on(",").join(hosts.stream().map(host -> host.getName()+":9092").collect(Collectors.toList()));
        properties.put("地址",address);
        properties.put("ZK地址",serverProMap.get("zookeeper.connect"));
        properties.put("kerberos认证","开启");
        // Shown as on only when the authorizer value equals the Ranger class exactly; a missing
        // key or any other authorizer is shown as off.
        if (Objects.equals(serverProMap.get(rangerKey),rangerValue)){
             properties.put("权限管理","开启");
        }else {
            properties.put("权限管理","关闭");
        }
        properties.put("写入线程",serverProMap.get("num.network.threads"));
        properties.put("落盘线程",serverProMap.get("num.io.threads"));
        properties.put("topc切片",serverProMap.get("num.partitions"));
        properties.put("数据时限",serverProMap.get("log.retention.hours")+"小时");
        properties.put("数据目录",serverProMap.get("log.dirs"));
    }

    @Function(
            id = "ACTIVEAUTHORITY",
            name = "开启权限管理"
    )
    public void activeAuthority(){
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        // Throws before anything is stopped, so nothing changes while Ranger is down.
        if (!ranger.isInstalled() || !ranger.isAvailable()){
            throw new RuntimeException("ranger服务异常!");
        }
        AbstractProcess<AbstractHost> broker = this.getProcessByName("Broker");

        AbstractProcess<AbstractHost> rangerAdmin = ranger.getProcessByName("RangerAdmin");
        // The name of the first RangerAdmin host is passed to each broker host's kafkaOpenRanger
        // call.
        AbstractHost abstractHost = CollUtil.getFirst(rangerAdmin.getHosts());
        String hostname = abstractHost.getName();

        // Brokers stay stopped until every host has been handled, and an exception inside the loop
        // leaves them stopped.
        broker.stop();
        AbstractProcess<SdpHost532Impl> impl = this.getProcessByNameForImpl(broker.getName());
        for (SdpHost532Impl hostImpl : impl.getHosts()) {
            if (hostImpl.kafkaOpenRanger(hostname)){
                HashMap<String, String> map = new HashMap<>();
                map.put(rangerKey,rangerValue);
                // The same single entry is written for each host that reports success. If no host
                // succeeds, the authorizer setting keeps its previous value.
                this.updateConfigDefault("server.properties",map);
            }
        }
        broker.start();
        // The plugin is registered only after the brokers are running again.
        createPlugInRanger();

    }

    // Registers the Kafka plugin with Ranger. Example: Zookeeper hosts z1 and z2 give
    // "z1:2181,z2:2181/kafka", with the /kafka suffix appended once after the joined list.
    private void createPlugInRanger(){
        HashMap<String, Object> configs = new HashMap<>();
        AbstractServe zookeeper = sdpManager.getServeByName("Zookeeper");
        Set<AbstractHost> hosts = zookeeper.getHosts();
        String zkConn = hosts.parallelStream().map(host -> host.getHostname() + ":" + 2181).collect(Collectors.joining(",")) + "/kafka";
        configs.put("username","kafka");
        configs.put("password","<PASSWORD>");
        configs.put("zookeeper.connect",zkConn);
        configs.put("commonNameForCertificate","");
        configs.put("policy.download.auth.users","kafka,hdfs");
        String result = extraIFace.createPlugInRanger("kafka",configs);
        log.info(result);
    }

    // The enable action is offered only while Ranger is installed and available and the authorizer
    // entry is not yet set.
    @Available(
            fid = "ACTIVEAUTHORITY"
    )
    public boolean isActiveOn() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (!ranger.isInstalled() || !ranger.isAvailable()){
            return false;
        }
        Map<String, String> serverProMap = getConfigDefaultContentToMap("server.properties");
        return !Objects.equals(serverProMap.get(rangerKey),rangerValue);
    }

    @Function(
            id = "INACTIVEAUTHORITY",
            name = "关闭权限管理"
    )
    public void inactiveAuthority(){
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (!ranger.isInstalled() || !ranger.isAvailable()){
            throw new RuntimeException("ranger服务异常!");
        }
        AbstractProcess<AbstractHost> broker = this.getProcessByName("Broker");
        // Same stop, per-host change and start order as activeAuthority. On success the default
        // content is read, the entry is removed, and the whole map is written back as the default
        // config.
        broker.stop();
        AbstractProcess<SdpHost532Impl> impl = this.getProcessByNameForImpl(broker.getName());
        for (SdpHost532Impl hostImpl : impl.getHosts()) {
            if (hostImpl.kafkaCloseRanger()){
                Map<String, String> defaultContentToMap = getConfigDefaultContentToMap("server.properties");
                defaultContentToMap.remove(rangerKey);
                this.getConfigByName("server.properties").updateDefaultConfig(defaultContentToMap);
            }
        }
        broker.start();
        // The plugin is removed after the brokers restart, and the result text is only logged.
        String result = extraIFace.removePlugInRanger("kafka");
        log.info(result);
    }

    // The disable action is offered only while Ranger is up and the entry is set, which is the
    // exact inverse of isActiveOn.
    @Available(
            fid = "INACTIVEAUTHORITY"
    )
    public boolean isInActiveOn() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (!ranger.isInstalled() || !ranger.isAvailable()){
            return false;
        }
        Map<String, String> serverProMap = getConfigDefaultContentToMap("server.properties");
        return Objects.equals(serverProMap.get(rangerKey),rangerValue);
    }


    // Only the first active host in getHosts iteration order is probed, and its result is returned
    // directly; other hosts are not tried even when that check fails.
    @Override
    public RpcRespond<String> isServeAvailable() {
        Set<AbstractHost> hosts = getHosts();
        for (AbstractHost host : hosts) {
            if (host.isHostActive()){
                SdpHost532Impl hostImpl = (SdpHost532Impl)sdpManager.getExpectHostByName(host.getHostname());
                String broker = host.getHostname() + ":" + getProcessByName("Broker").getPort();
                return hostImpl.checkServe("kafka", broker);
            }
        }
        // Reached only when no host reports active, which includes an empty host set.
        return new RpcRespond<>(false,"节点均不可用","节点均不可用");
    }

    // When Ranger is up, runs a sync against the first RangerAdmin host on port 6080; otherwise it
    // does nothing.
    @Override
    protected void callbackServe() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (ranger.isInstalled() && ranger.isAvailable()){
            String hostname = CollUtil.getFirst(ranger.getProcessByName("RangerAdmin").getHosts()).getName();
            String url = "http://" + hostname + ":6080";
            extraIFace.rangerSync(url,"admin","<PASSWORD>");
        }
    }
}
