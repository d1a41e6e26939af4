/*
 * Builds Presto's node.properties as one "default" branch that passes the blueprint's default
 * entries through unchanged and applies to every managed host.
 */
package com.galrotix.gsq.libraries.v530.prestosql.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v530.prestosql.PrestoSQL;

import java.util.List;
import java.util.Map;

@Config(master = PrestoSQL.class, type = "cfg",
        path = "/presto/etc/node.properties",
        description = "主机进程声明配置文件", order = 3)
public class NodeProperties extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> map, Blueprint.Serve serve) {
        Map<String, String> defaultConfig = map.get("default");
        // Its node.data-dir entry is what PrestoSQL reports as the data directory; hostnames are
        // deduplicated and null names skipped.
        return CollUtil.newLinkedList(new BranchModel("default",
                CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)),
                defaultConfig));
    }
}
