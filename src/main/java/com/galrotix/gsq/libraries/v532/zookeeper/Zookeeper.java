/*
 * Registers the ZooKeeper service with the platform, depending on Kerby and placed at order 4.
 * When the service is initialized, it creates one normal zookeeper user, then a machine user and a
 * keytab on every host the host manager knows. extendProperties builds the properties displayed
 * for the service. It takes them from the zoo.cfg defaults and from the hosts of the ZkServer
 * process.
 */
package com.galrotix.gsq.libraries.v532.zookeeper;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;

import com.google.common.base.Joiner;
import com.galrotix.gsq.libraries.utils.HostUtil;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.SdpKerbyIFace;
import com.galrotix.gsq.libraries.v532.kerby.Kerby;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * zookeeper 服务类定义
 */
@Slf4j
@Serve(version = "3.5.7", type = ClassifyHandler.BIGDATA, handler = ServeHandler.MASTER_ELECTION_MODE,
        labels = { "高可用", "元数据", "中间件" }, pkg = "zookeeper", description = "实现了自身高可用的分布式元数据管理系统",
        depends = { Kerby.class }, order = 4)
public class Zookeeper extends AbstractServe {

    @Autowired
    SdpKerbyIFace extraIFace;

    @Override
    protected void initServe(Blueprint.Serve serve) {
        // The normal user is created once before the loop. The machine user and keytab are then
        // made per host, so N hosts give N keytabs.
        extraIFace.createNormalUser("zookeeper");
        Collection<AbstractHost> hosts = sdpManager.getHostManager().getHosts();
        for (AbstractHost host : hosts) {
            extraIFace.createMachineUser("zookeeper", host.getHostname());
            // Cast because createKeytab exists only on SdpHost532Impl. The keytab uses the local
            // host's name as its first argument and "9008" as the port.
            SdpHost532Impl impl = (SdpHost532Impl) sdpManager.getExpectHostByName(host.getName());
            impl.createKeytab(HostUtil.getHostname(), "zookeeper", host.getHostname(), "9008");
        }
    }

    /**
     * 扩展服务属性
     */
    @Override
    protected void extendProperties(Map<String, String> properties) {
        // 从配置中获取配置项
        Map<String, String> zooConf = this.getConfigDefaultContentToMap("zoo.cfg");
        // 从进程中获取主机列表
        List<AbstractHost> zkServer = getProcessByName("ZkServer").getHosts();

        // Client port 2181 is appended to each ZkServer host, so hosts a, b, c give
        // "a:2181,b:2181,c:2181".
        String address = Joiner.on(",").join(
                zkServer.stream().map(host -> host.getName() + ":2181").collect(Collectors.toList()));
        properties.put("地址", address);
        properties.put("选举端口", "3888");
        properties.put("通讯端口", "2888");
        // Read from the default content of zoo.cfg. It is null if that file has no dataDir key.
        properties.put("元数据目录", zooConf.get("dataDir"));
        properties.put("kerberos认证", "开启");
        properties.put("节点个数", zkServer.size() + "");
    }
}
