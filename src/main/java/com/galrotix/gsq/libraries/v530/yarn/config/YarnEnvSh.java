/*
 * Supplies yarn-env.sh for YARN as a single "default" branch. The branch gives the default content
 * unchanged to every host the host manager knows, not only to YARN hosts.
 */
package com.galrotix.gsq.libraries.v530.yarn.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v530.yarn.YARN;

import java.util.List;
import java.util.Map;

/**
 * yarn-env.sh配置文件,所有主机共用默认分支
 */
@Config(master = YARN.class, type = "text", path = "/hadoop/etc/hadoop/yarn-env.sh",
        description = "YARN系统环境变量", order = 2)
public class YarnEnvSh extends AbstractConfig {
    
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");
        // The hostnames are gathered into a set, which drops duplicates; the map call skips null
        // results.
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(
                CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)), config)
        );
    }
    
}
