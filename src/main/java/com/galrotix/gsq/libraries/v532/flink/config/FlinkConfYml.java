/*
 * Builds flink-conf.yaml for the Flink service by writing the Zookeeper quorum into the template
 * and applying the result to every Flink process host.
 */
package com.galrotix.gsq.libraries.v532.flink.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.google.common.base.Joiner;
import com.galrotix.gsq.libraries.v532.flink.Flink;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Config(master = Flink.class, type = "text", path = "/flink/conf/flink-conf.yaml",
        description = "flink配置文件",
        order = 1)
public class FlinkConfYml extends AbstractConfig {
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {

        Map<String, String> config = branches.get("default");
        // Each Zookeeper host becomes host:2181, so zk1 and zk2 give zk1:2181,zk2:2181 after the
        // join.
        List<String> zkInfos = sdpManager.getServeByName("Zookeeper")
                .getHosts()
                .parallelStream()
                .map(host -> host.getHostname() + ":2181")
                .collect(Collectors.toList());
        String zkHost = Joiner.on(",").join(zkInfos);
        // Only the exact three-pair placeholder is replaced, and a template lacking it passes
        // through unchanged. The default branch and its content key must exist.
        String content = config.get("content")
                .replace("hostname:port,hostname:port,hostname:port", zkHost);
        config.put("content", content);
        return CollUtil.newLinkedList(
                new BranchModel("default", CollUtil.newHashSet(serve.getAllProcessHostnames()), config));
    }
}
