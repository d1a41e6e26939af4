/*
 * Declares the HiveServer2 process of the Hive service. The annotation puts it in the MASTER group
 * under election handling, requires exactly two instances, and starts it after Metastore (order 2,
 * depends on Metastore). The overrides fix its listening port, a wait count of 80 and where its
 * log file lives under the process home.
 */
package com.galrotix.gsq.libraries.v531.hive.processes;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.hive.Hive;

/**
 * HiveServer2 服务进程类
 */
@cn.gsq.sdp.core.annotation.Process(master = Hive.class,
        handler = ProcessHandler.ELECTION,
        groups = @Group(mode = SCIsolateMode.class, name = "MASTER"),
        mark = "HiveServer2",
        home = "/hive",
        start = "./bin/hive-hiveserver2-start.sh",
        stop = "./bin/hive-hiveserver2-stop.sh",
        description = "Hive的JDBC接口服务进程",
        depends = Metastore.class,
        min = 2,
        max = 2,
        order = 2)
public class HiveServer2 extends AbstractProcess<SdpHost531Impl> {

    //HiveServer2的端口 10000
    @Override
    public Integer getPort() {
        return 10000;
    }

    @Override
    protected Integer getTimes() {
        return 80;
    }

    @Override
    protected String getLogFilePath() {
        // The log directory is the process home plus "/logs".
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // The hostname argument is ignored, so every host reports the same log file name.
        return "hiveserver2.log";
    }
}
