/*
 * Produces one default branch holding the template unchanged, applied to every host the host
 * manager knows rather than only the JanusGraph hosts.
 */
package com.galrotix.gsq.libraries.v530.janusgraph.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.hutool.core.collection.CollUtil;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GremlinServerYaml extends AbstractConfig {
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> originalBranches, Blueprint.Serve serve) {
        Map<String, String> originalConf = originalBranches.get("default");
        // Host names come from sdpManager across the whole cluster; duplicates collapse when
        // placed in the hash set below.
        List<String> allHostNames = sdpManager.getHostManager()
                .getHosts()
                .stream()
                .map(AbstractHost::getHostname)
                .collect(Collectors.toList());
        return CollUtil.newLinkedList(
                new BranchModel("default",
                        CollUtil.newHashSet(allHostNames),
                        originalConf)
        );

    }
}
