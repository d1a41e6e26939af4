/*
 * Sends node.properties unchanged to every host in the host manager. CollUtil.map with ignoreNull
 * set to true drops null hostnames, and the hash set removes repeats, so each host appears once in
 * the target set.
 */
package com.galrotix.gsq.libraries.v531.prestosql.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.prestosql.PrestoSQL;

import java.util.List;
import java.util.Map;

@Config(master = PrestoSQL.class, type = "cfg", path = "/presto/etc/node.properties", description = "主机进程声明配置文件", order = 3)
public class NodeProperties extends AbstractConfig {
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");

        return CollUtil.newLinkedList(
                new BranchModel("default",
                        CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)),
                        config
                )
        );
    }
}
