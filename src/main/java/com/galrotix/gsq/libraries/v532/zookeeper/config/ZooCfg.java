/*
 * Builds the default branch of zoo.cfg by adding one server.N entry per ZkServer host, then
 * applies that branch to exactly those hosts.
 */
package com.galrotix.gsq.libraries.v532.zookeeper.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v532.zookeeper.Zookeeper;

import java.util.List;
import java.util.Map;

/**
 * zookeeper配置文件zoo.cfg
 */
@Config(master = Zookeeper.class, type = "cfg", path = "/zookeeper/conf/zoo.cfg", description = "zookeeper服务主配置文件",
      order = 1)
public class ZooCfg extends AbstractConfig {

    /**
     * 创建的配置可以在平台上展示,可以理解成配置文件的默认内容
     *
     * @return 平台展示的内容
     */
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve blueprintServe) {
        Map<String, String> config = branches.get("default");
        Blueprint.Process zkServer = blueprintServe.getProcessByName("ZkServer");
        List<String> hostnames = zkServer.getHostnames();
        // Sorting in place makes the ids independent of input order. For example,
        // "zk2","zk1","zk3" give server.1=zk1, server.2=zk2 and server.3=zk3.
        hostnames.sort(String::compareTo);
        for (int i = 0; i < hostnames.size(); i++) {
            // 2888 and 3888 are the communication and election ports that Zookeeper also reports
            // in its properties.
            config.put("server." + (i + 1), hostnames.get(i) + ":2888:3888");
        }
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(hostnames), config));
    }
}
