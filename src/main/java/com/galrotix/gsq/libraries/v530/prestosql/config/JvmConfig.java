/*
 * Builds Presto's jvm.config as one "default" branch whose entries come straight from the
 * blueprint's default map.
 */
package com.galrotix.gsq.libraries.v530.prestosql.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v530.prestosql.PrestoSQL;

import java.util.List;
import java.util.Map;

@Config(type = "text", path = "/presto/etc/jvm.config",
        description = "presto jvm配置文件", order = 5, master = PrestoSQL.class)
public class JvmConfig extends AbstractConfig {


    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> map, Blueprint.Serve serve) {
        Map<String, String> masterConfig = map.get("default");

        // Unlike the other Presto configs, this branch covers only the hostnames the blueprint
        // serve lists for its processes, not every managed host.
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(serve.getAllProcessHostnames()), masterConfig));
    }
}
