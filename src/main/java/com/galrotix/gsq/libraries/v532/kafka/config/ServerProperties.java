/*
 * Fills the Kafka server.properties default branch by setting zookeeper.connect to every ZkServer
 * host with the ZkServer port, joined by commas and followed by a "/kafka" path. The resulting
 * single "default" branch is applied to the hostnames of all process hosts of the serve.
 */
package com.galrotix.gsq.libraries.v532.kafka.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v532.kafka.Kafka;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Kafka进程配置文件
 */
@Config(master = Kafka.class, type = "cfg", path = "/kafka/config/server.properties", description = "kafka进程核心配置文件", order = 1)
public class ServerProperties extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");

        // 动态赋值 zookeeper.connect 参数值为: zkServer节点 主机名:端口 列表 + "/kafka"
        AbstractProcess<AbstractHost> zkServer = sdpManager.getProcessByName("ZkServer");
        // The true flag makes CollUtil.map skip null hostnames, so only real names reach the
        // connect string.
        List<String> hostnames = CollUtil.map(zkServer.getHosts(), AbstractHost::getHostname, true);
        List<String> links = CollUtil.newArrayList();
        if (CollUtil.isNotEmpty(hostnames)) {
            int port = zkServer.getPort();
            // Example: hosts zk1 and zk2 with port 2181 give "zk1:2181" and "zk2:2181", and the
            // put below stores "zk1:2181,zk2:2181/kafka".
            links = hostnames.stream().map(hostname -> hostname + ":" + port).collect(Collectors.toList());
        }
        // With no ZkServer hosts, links stays empty and the value is just "/kafka".
        config.put("zookeeper.connect", CollUtil.join(links, ",") + "/" + "kafka");
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(serve.getAllProcessHostnames()), config));
    }
}
