/*
 * Builds flink-conf.yaml by putting the ZooKeeper quorum into the default template text, then
 * returns it as one branch that applies to every host running a Flink process.
 */
package com.galrotix.gsq.libraries.v531.flink.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.google.common.base.Joiner;
import com.galrotix.gsq.libraries.v531.flink.Flink;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Config(master = Flink.class, type = "text", path = "/flink/conf/flink-conf.yaml", description = "flink配置文件", order = 1)
public class FlinkConfYml extends AbstractConfig {
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> parameter = branches.get("default");
        // Each Zookeeper host becomes host:2181; for example, hosts zk1 and zk2 are joined into
        // zk1:2181,zk2:2181.
        List<String> zkInfos = sdpManager.getServeByName("Zookeeper").getHosts().parallelStream().map(host -> host.getHostname() + ":2181").collect(Collectors.toList());
        String zkHost = Joiner.on(",").join(zkInfos);
        String content = parameter.get("content");
        // Only this exact placeholder text is replaced; if the template does not contain it, the
        // content stays unchanged.
        content = content.replace("hostname:port,hostname:port,hostname:port", zkHost);
        parameter.put("content", content);
        LinkedList<BranchModel> models = new LinkedList<>();
        // The modified default parameters are also written back into the incoming map before being
        // wrapped in the branch.
        models.add(new BranchModel("default", CollUtil.newHashSet(serve.getAllProcessHostnames()), parameter));
        return models;
    }
}
