/*
 * Declares the Redis server process, with at least three instances, placed in META or COMMON
 * groups depending on isolate mode. It starts with the redis_6380 config that RedisConf writes and
 * stops through a helper script. Its port and log location both follow the same 6380 instance
 * directory.
 */
package com.galrotix.gsq.libraries.v532.redis.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v532.AllIsolateMode;
import com.galrotix.gsq.libraries.v532.MetaIsolateMode;
import com.galrotix.gsq.libraries.v532.SCIsolateMode;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.ZCIsolateMode;
import com.galrotix.gsq.libraries.v532.redis.Redis;

/**
 * 进程配置类
 */
@Process(
        master = Redis.class,
        handler = ProcessHandler.SLAVE,
        groups = {
                @Group(mode = AllIsolateMode.class, name = "META"),
                @Group(mode = SCIsolateMode.class, name = "META"),
                @Group(mode = MetaIsolateMode.class, name = "META"),
                @Group(mode = ZCIsolateMode.class, name = "COMMON")
        },
        mark = "redis-ser",
        home = "/redis",
        start = "./bin/redis-server ./redis_6380/conf/redis_6380.conf",
        stop = "./bin/redis-stop.sh",
        description = "Redis进程",
        order = 1,
        min = 3
)
public class RedisServer extends AbstractProcess<SdpHost532Impl> {

    @Override
    public Integer getPort() {
        // Matches the :6380 suffix Redis.afterInstall appends to each host IP.
        return 6380;
    }

    @Override
    protected String getLogFilePath() {
        // With home /redis this is /redis/redis_6380/log, and the file name below is the same for
        // every host.
        return getHome()+"/redis_6380/log";
    }

    @Override
    protected String getLogFileName(String hostname) {
        return "redis_6380.log";
    }

}
