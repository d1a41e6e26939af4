/*
 * Registers server.properties as Kafka's first-ordered config and builds its final content at
 * initialisation. It takes the default branch, sets zookeeper.connect from the hosts and port of
 * the ZkServer process with a "/kafka" suffix, and returns that one default branch for the
 * hostnames of all the serve's processes.
 */
package com.galrotix.gsq.libraries.v531.kafka.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.kafka.Kafka;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Config(master = Kafka.class,
        type = "cfg",
        path = "/kafka/config/server.properties",
        description = "kafka进程核心配置文件",
        order = 1)
public class ServerProperties extends AbstractConfig {

    /**
     * <p>初始化配置文件最终内容</p>
     *
     * @param branches <p>配置文件的分支</p>
     * @param serve    <p>组件服务实现类的配置（用户修改的配置）</p>
     * @return <p>该类型配置的集群分支内容详情</p>
     */
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        // The incoming default map is changed in place, and if branches has no "default" entry the
        // later put throws a NullPointerException.
        Map<String, String> properties = branches.get("default");
        AbstractProcess<AbstractHost> zkServer = sdpManager.getProcessByName("ZkServer");
        // Null hostnames are dropped because the ignore-null flag is true.
        List<String> hosts = CollUtil.map(zkServer.getHosts(), AbstractHost::getHostname, true);
        List<String> zkAddress = CollUtil.newArrayList();
        if (CollUtil.isNotEmpty(hosts)) {
            int port = zkServer.getPort();
            zkAddress = hosts.stream().map(item -> item + ":" + port).collect(Collectors.toList());
        }
        // Hosts z1 and z2 with port 2181 give "z1:2181,z2:2181/kafka". With no ZkServer hosts the
        // list is empty, so the value becomes just "/kafka".
        properties.put("zookeeper.connect", CollUtil.join(zkAddress, ",") + "/" + "kafka");
        // The hostnames go into a set, so a duplicate hostname appears once.
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(serve.getAllProcessHostnames()), properties));
    }
}
