/*
 * Supplies the hidden ZooKeeper log4j.properties file by keeping the given default content
 * unchanged and assigning it to every host that runs any process of the service.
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
        path = "/zookeeper/conf/log4j.properties",
        description = "zookeeper服务日志配置文件",
        show = false,
        order = 4
)
public class ZookeeperLog4jProperties extends AbstractConfig {

    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");
        // Unlike zoo.cfg, which covers only ZkServer hosts, this branch spans all process hosts;
        // the HashSet merges any hostname listed more than once.
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(serve.getAllProcessHostnames()), config));
    }
}
