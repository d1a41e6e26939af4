/*
 * Supplies jvm.config as plain text that is hidden from display (show = false). The default branch
 * content passes through unchanged, so this class only chooses the targets. Those are all
 * hostnames across the serve's processes, with repeats collapsed by the hash set.
 */
package com.galrotix.gsq.libraries.v531.prestosql.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.prestosql.PrestoSQL;

import java.util.List;
import java.util.Map;

@Config(master = PrestoSQL.class, type = "text", path = "/presto/etc/jvm.config", description = "presto jvm配置文件", show = false, order = 5)
public class JvmConfig extends AbstractConfig {
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");


        return CollUtil.newLinkedList(
                new BranchModel("default",
                        CollUtil.newHashSet(serve.getAllProcessHostnames()),
                        config
                )
        );
    }
}
