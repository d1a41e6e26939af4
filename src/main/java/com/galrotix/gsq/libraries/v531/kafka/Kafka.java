/*
 * Defines the Kafka service, which depends on Zookeeper and works through its process named
 * Broker. At initialisation it creates a kafka LDAP user on every platform host, and a restart
 * only restarts the brokers. Two user functions switch Ranger authorization on and off. Each one
 * checks that Ranger is installed and available, stops the brokers, changes each broker host and
 * the authorizer entry in server.properties, then starts the brokers again; activation also
 * registers a kafka plugin in Ranger. The availability checks read the same entry, so when Ranger
 * is up exactly one of the two functions is offered.
 */
package com.galrotix.gsq.libraries.v531.kafka;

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
import com.galrotix.gsq.libraries.utils.SdpRangerIFace;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.zookeeper.Zookeeper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
@Serve(version = "2.4.1",
        type = ClassifyHandler.BIGDATA,
        handler = ServeHandler.MASTER_ELECTION_MODE,
        depends = Zookeeper.class,
        labels = {"消息队列", "中间件"},
        pkg = "kafka",
        description = "高吞吐量无事物型消息队列",
        order = 9)
public class Kafka extends AbstractServe {
    // Injected interface, used only to register the kafka plugin with Ranger.
    @Autowired
    SdpRangerIFace extraIFace;
    // Ranger authorization counts as on only when the default server.properties holds exactly this
    // key/value pair, and both availability checks compare against it.
    private final String rangerKey = "authorizer.class.name";
    private final String rangerValue = "org.apache.ranger.authorization.kafka.authorizer.RangerKafkaAuthorizer";

    @Override
    protected void initServe(Blueprint.Serve serve) {
        //在每个节点创建kafka的LDAP用户
        for (AbstractHost abstractHost : sdpManager.getHostManager().getHosts()) {
            // The host is looked up again by name to obtain the SdpHost531Impl type, and the cast
            // assumes every expected host is of that class.
            SdpHost531Impl hostImpl = (SdpHost531Impl) sdpManager.getExpectHostByName(abstractHost.getName());
            hostImpl.createLDAPUser("kafka", 9007);
        }
    }

    @Override
    public synchronized void restart() {
        // Only the Broker process is restarted, and the method is synchronized so concurrent
        // restarts of this service instance run one at a time.
        AbstractProcess<AbstractHost> broker = this.getProcessByName("Broker");
        broker.restart();
    }

    //添加扩展属性
    @Override
    protected void extendProperties(Map<String, String> properties) {
        Map<String, String> cfgDefault = this.getConfigDefaultContentToMap("server.properties");
        List<AbstractHost> brokerHosts = this.getProcessByName("Broker").getHosts();
        // The port is fixed at 9092 here rather than read from config, so brokers on h1 and h2
        // give "h1:9092,h2:9092".
        String address = Joiner.on(",").join(brokerHosts.stream().map(item -> item.getName() + ":9092").collect(Collectors.toList()));
        properties.put("地址", address);
        properties.put("ZK地址", cfgDefault.get("zookeeper.connect"));
        // Kerberos is reported as on unconditionally.
        properties.put("kerberos认证", "开启");
        // Objects.equals treats a missing key (null) as not matching, which reports authorization
        // as off.
        if (Objects.equals(cfgDefault.get(rangerKey), rangerValue)) {
            properties.put("权限管理", "开启");
        } else {
            properties.put("权限管理", "关闭");
        }
        properties.put("写入线程", cfgDefault.get("num.network.threads"));
        properties.put("落盘线程", cfgDefault.get("num.io.threads"));
        properties.put("topc切片", cfgDefault.get("num.partitions"));
        // If log.retention.hours is absent, the concatenation yields "null小时".
        properties.put("数据时限", cfgDefault.get("log.retention.hours") + "小时");
        properties.put("数据目录", cfgDefault.get("log.dirs"));
    }

    /*--------------------------开启kafka权限管理服务进程--------------------------*/
    @Function(id = "ACTIVEAUTHORITY", name = "开启权限管理")
    public void activeAuthority() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (!(ranger.isInstalled() && ranger.isAvailable())) {
            throw new RuntimeException("ranger服务异常!");
        }
        AbstractProcess<AbstractHost> broker = this.getProcessByName("Broker");
        AbstractProcess<AbstractHost> rangerAdmin = ranger.getProcessByName("RangerAdmin");
        // The Ranger admin address given to each broker is the first RangerAdmin host.
        String hostname = CollUtil.getFirst(rangerAdmin.getHosts()).getName();
        //关闭所有进程
        broker.stop();
        //开启ranger
        AbstractProcess<SdpHost531Impl> processImpl = this.getProcessByNameForImpl(broker.getName());
        for (SdpHost531Impl host : processImpl.getHosts()) {
            // The pair is written to the default server.properties for each host whose switch
            // succeeds. Repeating the write gives the same content, and if no host succeeds the
            // config is left unchanged, so activation stays offered.
            if (host.kafkaOpenRanger(hostname)) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put(rangerKey, rangerValue);
                this.updateConfigDefault("server.properties", hashMap);
            }
        }
        //启动所有进程
        broker.start();
        //在Ranger中创建kafka插件
        createPlugInRanger();
    }

    private void createPlugInRanger() {
        HashMap<String, Object> configs = new HashMap<>();
        //ZK地址
        AbstractServe zookeeper = sdpManager.getServeByName("Zookeeper");
        // Zookeeper hosts z1 and z2 give "z1:2181,z2:2181/kafka". The port 2181 is fixed here,
        // while ServerProperties reads the ZkServer port.
        String zkConn = zookeeper.getHosts().parallelStream().map(item -> item.getHostname() + ":2181").collect(Collectors.joining(",")) + "/" + "kafka";
        configs.put("username", "kafka");
        configs.put("password", "<KAFKA_RANGER_PASSWORD>");
        configs.put("zookeeper.connect", zkConn);
        configs.put("commonNameForCertificate", "");
        configs.put("policy.download.auth.users", "kafka,hdfs");
        // The response from Ranger is written to the log and not otherwise used.
        String plugInRanger = extraIFace.createPlugInRanger("kafka", configs);
        log.info(plugInRanger);
    }

    @Available(fid = "ACTIVEAUTHORITY")
    public boolean isActiveOn() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (!(ranger.isInstalled() && ranger.isAvailable())) {
            return false;
        }
        Map<String, String> cfgDefault = getConfigDefaultContentToMap("server.properties");
        return !Objects.equals(cfgDefault.get(rangerKey), rangerValue);
    }


    /*--------------------------关闭kafka权限管理服务进程--------------------------*/
    @Function(id = "INACTIVEAUTHORITY", name = "关闭权限管理")
    public void inactiveAuthority() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (!(ranger.isInstalled() && ranger.isAvailable())) {
            throw new RuntimeException("ranger服务异常!");
        }
        AbstractProcess<AbstractHost> broker = this.getProcessByName("Broker");
        broker.stop();
        AbstractProcess<SdpHost531Impl> processImpl = this.getProcessByNameForImpl(broker.getName());
        for (SdpHost531Impl host : processImpl.getHosts()) {
            if (host.kafkaCloseRanger()) {
                // The default content is re-read for each successful host. The key is removed and
                // the whole map is written back, so later iterations remove a key that is already
                // gone.
                Map<String, String> defaultContentToMap = this.getConfigDefaultContentToMap("server.properties");
                //移除保存的key
                defaultContentToMap.remove(rangerKey);
                //更新配置
                this.getConfigByName("server.properties").updateDefaultConfig(defaultContentToMap);
            }
        }
        //开启kafka进程
        broker.start();
    }

    @Available(fid = "INACTIVEAUTHORITY")
    public boolean isInActiveOn() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (!(ranger.isInstalled() && ranger.isAvailable())) {
            return false;
        }
        Map<String, String> cfgDefault = this.getConfigDefaultContentToMap("server.properties");
        return Objects.equals(cfgDefault.get(rangerKey), rangerValue);
    }

    @Override
    public RpcRespond<String> isServeAvailable() {
        Set<AbstractHost> hosts = getHosts();
        // The result comes from the first active host's check alone, using the Broker process's
        // port. If no host is active, it reports false with "节点均不可用".
        for (AbstractHost host : hosts) {
            if (host.isHostActive()) {
                SdpHost531Impl expectHostByName = (SdpHost531Impl) sdpManager.getExpectHostByName(host.getHostname());
                String broker = host.getHostname() + ":" + this.getProcessByName("Broker").getPort();
                return expectHostByName.checkServe("kafka", broker);
            }
        }
        return new RpcRespond<>(false, "节点均不可用", "节点均不可用");
    }

}
