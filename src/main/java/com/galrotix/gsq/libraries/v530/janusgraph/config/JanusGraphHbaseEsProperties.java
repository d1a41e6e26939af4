/*
 * Fills the JanusGraph storage and index properties from other services' process placement, then
 * applies one default branch to every cluster host.
 */
package com.galrotix.gsq.libraries.v530.janusgraph.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class JanusGraphHbaseEsProperties extends AbstractConfig {
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> originalBranches, Blueprint.Serve serve) {
        Map<String, String> originalConf = originalBranches.get("default");
        List<String> allHostNames = sdpManager.getHostManager()
                .getHosts()
                .stream()
                .map(AbstractHost::getHostname)
                .collect(Collectors.toList());
        // ZkServer and ESServer are looked up through sdpManager rather than the serve, since they
        // run under other services.
        List<String> zkHosts = sdpManager.getProcessByName("ZkServer")
                .getHosts()
                .stream()
                .map(AbstractHost::getHostname)
                .collect(Collectors.toList());
        List<String> esHosts = sdpManager.getProcessByName("ESServer")
                .getHosts()
                .stream()
                .map(AbstractHost::getHostname)
                .collect(Collectors.toList());

        // Hosts are comma-joined in getHosts order, e.g. ZkServer on zk1, zk2 and zk3 gives
        // storage.hostname=zk1,zk2,zk3; an empty list gives an empty string.
        originalConf.put("storage.hostname", StrUtil.join(",", zkHosts));
        originalConf.put("index.search.hostname", StrUtil.join(",", esHosts));
        return CollUtil.newLinkedList(
                new BranchModel("default",
                        CollUtil.newHashSet(allHostNames),
                        originalConf)
        );

    }
}
