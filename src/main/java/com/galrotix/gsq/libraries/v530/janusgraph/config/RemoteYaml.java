/*
 * Rewrites the remote client template so it points at a single JanusGraphServer host, then applies
 * the result as the default branch to every cluster host.
 */
package com.galrotix.gsq.libraries.v530.janusgraph.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.hutool.core.collection.CollUtil;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RemoteYaml extends AbstractConfig {
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> originalBranches, Blueprint.Serve serve) {
        Map<String, String> originalConf = originalBranches.get("default");
        // All hosts, not only JanusGraph ones, receive this file.
        List<String> allHostNames = sdpManager.getHostManager()
                .getHosts()
                .stream()
                .map(AbstractHost::getHostname)
                .collect(Collectors.toList());
        // 用第一个JanusGraphServer主机替换模板中的主机列表
        String hostName = CollUtil.getFirst(serve.getProcessByName("JanusGraphServer").getHostnames());
        // For host node1 this yields ['node1'], a one-element list.
        String hosts = "['" + hostName + "']";
        String originalContent = originalConf.get("content");
        // Replacement needs the template to contain this exact text, spaces included; otherwise
        // content is left unchanged.
        String replace = originalContent.replace("[ 'hostname','hostname','hostname' ]", hosts);
        originalConf.put("content",replace);
        return CollUtil.newLinkedList(
                new BranchModel("default",
                        CollUtil.newHashSet(allHostNames),
                        originalConf)
        );

    }
}
