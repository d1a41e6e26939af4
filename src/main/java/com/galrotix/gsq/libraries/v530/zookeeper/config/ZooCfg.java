/*
 * Builds the default branch of zoo.cfg by adding a server.N entry for each ZkServer host, then
 * returns that one branch with those hosts as its members.
 */
package com.galrotix.gsq.libraries.v530.zookeeper.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v530.zookeeper.Zookeeper;

import java.util.List;
import java.util.Map;

@Config(
        master = Zookeeper.class,
        type = "cfg",
        path = "/zookeeper/conf/zoo.cfg",
        description = "zookeeper服务主配置文件",
        order = 1
)
public class ZooCfg extends AbstractConfig {

    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        // The "default" branch must be present; the server entries are written straight into this
        // map.
        Map<String, String> config = branches.get("default");
        Blueprint.Process zkServer = serve.getProcessByName("ZkServer");
        List<String> hostnames = zkServer.getHostnames();
        // Sorts the list from getHostnames in place so ids stay stable: hosts zk-b and zk-a become
        // server.1=zk-a:2888:3888 and server.2=zk-b:2888:3888.
        hostnames.sort(String::compareTo);
        for (int i = 0; i < hostnames.size(); i++) {
            config.put("server." + (i + 1), hostnames.get(i) + ":2888:3888");
        }

        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(hostnames), config));
    }
}
