/*
 * Builds Kafka's server.properties by taking the "default" key-value map, setting
 * zookeeper.connect from the hosts and port of the ZkServer process, and returning it as a single
 * "default" branch applied to every host of the serve.
 */
package com.galrotix.gsq.libraries.v530.kafka.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v530.kafka.Kafka;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * kafka进程核心配置文件
 *
 */
@Config(master = Kafka.class, type = "cfg", order = 1, path = "/kafka/config/server.properties", description = "kafka进程核心配置文件")
public class ServerProperties  extends AbstractConfig {

    @Override
    protected List<AbstractConfig.BranchModel> initContents(Map<String, Map<String, String>> content, Blueprint.Serve serve) {
        Map<String, String> config = content.get("default");

        // 设置zk地址
        AbstractProcess<AbstractHost> zkServer = sdpManager.getProcessByName("ZkServer");
        // The true flag tells CollUtil.map to drop null results, so only real hostnames reach the
        // address list.
        List<String> hostnames = CollUtil.map(zkServer.getHosts(), AbstractHost::getHostname, true);
        List<String> links = CollUtil.newArrayList();
        if (CollUtil.isNotEmpty(hostnames)) {
            int port = zkServer.getPort();
            // Each ZkServer host gets that process's port appended, e.g. hosts zk1 and zk2 with
            // port P give zk1:P and zk2:P.
            links = hostnames.stream().map(i -> i + ":" + port).collect(Collectors.toList());
        }

        // The entries are joined with commas and suffixed with /kafka, giving zk1:P,zk2:P/kafka;
        // with no ZkServer hosts the value is just /kafka.
        config.put("zookeeper.connect", CollUtil.join(links, ",") + "/" + "kafka");

        return CollUtil.newLinkedList(new AbstractConfig.BranchModel("default", CollUtil.newHashSet(serve.getAllProcessHostnames()), config));
    }
}
