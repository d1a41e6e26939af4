/*
 * Declares ZooKeeper as a managed service that depends on Kerberos and runs in master-election
 * mode. When the service is initialised, a zookeeper LDAP user is created on every host the host
 * manager lists. When its properties are listed, the ZkServer hosts and the default zoo.cfg branch
 * supply the address list, the fixed ports, the data directory and the node count.
 */
package com.galrotix.gsq.libraries.v531.zookeeper;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;

import com.google.common.base.Joiner;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.kerberos.Kerberos;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Serve(
        version = "3.5.7",
        type = ClassifyHandler.BIGDATA,
        handler = ServeHandler.MASTER_ELECTION_MODE,
        labels = {"高可用", "元数据", "中间件"},
        pkg = "zookeeper",
        description = "实现了自身高可用的分布式元数据管理系统",
        depends = Kerberos.class,
        order = 4)
public class Zookeeper extends AbstractServe {

    @Override
    protected void initServe(Blueprint.Serve serve) {
        for (AbstractHost host : sdpManager.getHostManager().getHosts()) {
            // Each host is looked up again by name and cast to SdpHost531Impl, which throws
            // ClassCastException for any other host type.
            SdpHost531Impl impl = (SdpHost531Impl) sdpManager.getExpectHostByName(host.getName());
            impl.createLDAPUser("zookeeper", 9008);
        }
    }

    @Override
    protected void extendProperties(Map<String, String> properties) {
        Map<String, String> zooConf = getConfigDefaultContentToMap("zoo.cfg");
        List<AbstractHost> zkServer = getProcessByName("ZkServer").getHosts();
        // ZkServer hosts n1, n2, n3 give "n1:2181,n2:2181,n3:2181", the port ZkServer.getPort also
        // returns; no hosts give an empty string.
        String address = Joiner.on(",").join(zkServer.stream().map(host -> host.getName() + ":2181").collect(Collectors.toList()));
        properties.put("地址", address);
        properties.put("选举端口", "3888");
        properties.put("通讯端口", "2888");
        // Reads the same dataDir entry that ZkServer installs into.
        properties.put("元数据目录", zooConf.get("dataDir"));
        properties.put("kerberos认证", "开启");
        properties.put("节点个数", zkServer.size() + "");
    }
}
