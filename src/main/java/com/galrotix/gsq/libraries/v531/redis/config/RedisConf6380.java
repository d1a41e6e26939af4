package com.galrotix.gsq.libraries.v531.redis.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.hutool.core.collection.CollUtil;

import java.util.List;
import java.util.Map;

/**
 * Not registered: RedisConf already registers /redis/redis_6380/conf/redis_6380.conf for Redis, and
 * a second registration would deploy the same file twice.
 */
public class RedisConf6380 extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        // Only the "default" branch is read. If it is absent, config is null and is passed through
        // unchanged.
        Map<String, String> config = branches.get("default");
        return CollUtil.newLinkedList(
                new BranchModel("default",
                        CollUtil.newHashSet(serve.getAllProcessHostnames()),
                        config)
        );
    }
}
