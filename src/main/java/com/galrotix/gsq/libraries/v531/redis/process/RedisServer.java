/*
 * Describes the Redis server process, which needs at least three instances and starts from /redis
 * with the redis_6380 config. Its port matches the ":6380" entries that Redis.afterInstall uses to
 * form the cluster. Logs are read from redis_6380/log under the home directory.
 */
package com.galrotix.gsq.libraries.v531.redis.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.redis.Redis;

@Process(master = Redis.class,
        handler = ProcessHandler.SLAVE,
        groups = @Group(mode = SCIsolateMode.class, name = "COMMON"),
        mark ="redis-ser",
        home = "/redis", start = "./bin/redis-server ./redis_6380/conf/redis_6380.conf", stop = "./bin/redis-stop.sh",
        description = "Redis进程", order = 1, min = 3)
public class RedisServer extends AbstractProcess<SdpHost531Impl> {

    @Override
    public Integer getPort() {
        return 6380;
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/redis_6380/log";
    }

    @Override
    protected String getLogFileName(String hostname) {
        return "redis_6380.log";
    }
}
