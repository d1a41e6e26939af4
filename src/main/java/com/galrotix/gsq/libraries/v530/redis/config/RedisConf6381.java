/*
 * Builds the same branch as RedisConf6380 but carries no @Config annotation, so it names no master
 * serve or file path; the hash set drops duplicate hostnames.
 */
package com.galrotix.gsq.libraries.v530.redis.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.hutool.core.collection.CollUtil;

import java.util.List;
import java.util.Map;

public class RedisConf6381  extends AbstractConfig {
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");
        return CollUtil.newLinkedList(
            new BranchModel("default", CollUtil.newHashSet(serve.getAllProcessHostnames()), config)
        );
    }
}
