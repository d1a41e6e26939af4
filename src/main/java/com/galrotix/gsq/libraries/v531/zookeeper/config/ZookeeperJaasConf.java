/*
 * Supplies jaas.conf for the Zookeeper service as hidden text content, applying the stored default
 * branch to the hosts serve.getAllProcessHostnames reports.
 */
package com.galrotix.gsq.libraries.v531.zookeeper.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.zookeeper.Zookeeper;

import java.util.List;
import java.util.Map;

@Config(master = Zookeeper.class,
        path = "/zookeeper/conf/jaas.conf",
        description = "zookeeper认证信息配置文件",
        type = "text",
        show = false,
        order = 2
)
public class ZookeeperJaasConf extends AbstractConfig {
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        // The content map is passed through unchanged. The hostnames go into a set, so a name that
        // appears twice is kept once.
        Map<String, String> config = branches.get("default");
        return CollUtil.newLinkedList(
                new BranchModel("default", CollUtil.newHashSet(serve.getAllProcessHostnames()), config));
    }
}
