/*
 * Supplies redis_6380.conf as plain text. The "default" branch is passed through unchanged and
 * assigned to every host that runs a Redis process, so all nodes share one file.
 */
package com.galrotix.gsq.libraries.v531.redis.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.redis.Redis;

import java.util.List;
import java.util.Map;

@Config(master = Redis.class, type = "text", path = "/redis/redis_6380/conf/redis_6380.conf", description = "Redis服务安装配置文件", order = 1)
public class RedisConf extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String,String>> branches, Blueprint.Serve serve) {
        Map<String , String> config = branches.get("default");
        // Duplicate hostnames collapse in the set.
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(serve.getAllProcessHostnames()), config));
    }

}
