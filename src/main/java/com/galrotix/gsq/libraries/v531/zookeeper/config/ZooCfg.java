/*
 * Supplies zoo.cfg content for the Zookeeper service, adding one server entry per ZkServer host to
 * the default branch and applying that branch to those hosts.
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
        path = "/zookeeper/conf/zoo.cfg",
        type = "cfg",
        description = "zookeeper服务主配置文件",
        order = 1
)
public class ZooCfg extends AbstractConfig {
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");
        Blueprint.Process zkServer = serve.getProcessByName("ZkServer");
        List<String> hostnames = zkServer.getHostnames();
        // Numbering follows sorted hostname order rather than list order: hosts n3, n1, n2 yield
        // server.1=n1:2888:3888, server.2=n2:2888:3888, server.3=n3:2888:3888.
        hostnames.sort(String::compareTo);
        for (int i = 0; i < hostnames.size(); i++) {
            config.put("server." + (i + 1), hostnames.get(i) + ":2888:3888");
        }
        return CollUtil.newLinkedList(
                new BranchModel("default", CollUtil.newHashSet(hostnames), config));
    }
}
