/*
 * Supplies log4j.properties as a cfg-type file with a single default branch. The content is the
 * unchanged incoming default map, and the hosts are every host of any process of the service. The
 * file is not shown on the platform.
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
 * 配置类,对应zookeeper的log4j.properties配置文件
 */
@Config(master = Zookeeper.class, type = "cfg", path = "/zookeeper/conf/log4j.properties",
        description = "zookeeper服务日志配置文件", show = false, order = 4)
public class ZookeeperLog4jProperties extends AbstractConfig {

    /**
     * 创建的配置可以在平台上展示,可以理解成配置文件的默认内容
     *
     * @return 平台展示的内容
     */
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> configContent = branches.get("default");
        // Wrapping the hostnames in a hash set removes duplicates across processes.
        return CollUtil.newLinkedList(
                new BranchModel("default", CollUtil.newHashSet(serve.getAllProcessHostnames()), configContent));
    }
}
