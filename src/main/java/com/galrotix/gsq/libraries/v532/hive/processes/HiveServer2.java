/*
 * Declares the HiveServer2 process of Hive: exactly two instances (min and max are both 2), in the
 * MASTER group under all four isolate modes, handled by election. It depends on Metastore and has
 * order 2, after Metastore's order 1. Start and stop run scripts relative to the /hive home. Its
 * port is fixed at 10000, and its log is read from the logs directory under that home.
 */
package com.galrotix.gsq.libraries.v532.hive.processes;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;

import com.galrotix.gsq.libraries.v532.AllIsolateMode;
import com.galrotix.gsq.libraries.v532.MetaIsolateMode;
import com.galrotix.gsq.libraries.v532.SCIsolateMode;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.ZCIsolateMode;
import com.galrotix.gsq.libraries.v532.hive.Hive;

/**
 * @name HiveServer2
 * @description Hive的hive-server2进程
 **/
@cn.gsq.sdp.core.annotation.Process(
        master = Hive.class,
        handler = ProcessHandler.ELECTION,
        groups = {
                @Group(mode = AllIsolateMode.class, name = "MASTER"),
                @Group(mode = SCIsolateMode.class, name = "MASTER"),
                @Group(mode = MetaIsolateMode.class, name = "MASTER"),
                @Group(mode = ZCIsolateMode.class, name = "MASTER"),
        },
        mark = "HiveServer2",
        home = "/hive",
        start = "./bin/hive-hiveserver2-start.sh",
        stop = "./bin/hive-hiveserver2-stop.sh",
        description = "Hive的JDBC接口服务进程",
        depends = {Metastore.class},
        min = 2,
        max = 2,
        order = 2
)
public class HiveServer2 extends AbstractProcess<SdpHost532Impl> {
    // Fixed port that is not read from hive-site.xml, so a different configured port would not be
    // reflected here.
    public Integer getPort() {
        return 10000;
    }

    @Override
    protected Integer getTimes() {
        return 80;
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    // Every host uses the same log file name, and the hostname argument is ignored.
    @Override
    protected String getLogFileName(String hostname) {
        return "hiveserver2.log";
    }
}
