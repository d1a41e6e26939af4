/*
 * Declares the HiveServer2 process. It is elected across at most two master-group hosts, depends
 * on Metastore, and logs to a fixed file under the Hive home.
 */
package com.galrotix.gsq.libraries.v530.hive.processes;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;

import com.galrotix.gsq.libraries.v530.SCIsolateMode;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.hive.Hive;

@cn.gsq.sdp.core.annotation.Process(master = Hive.class, mark = "HiveServer2", handler = ProcessHandler.ELECTION,
        groups = @Group(mode = SCIsolateMode.class, name = "MASTER"), home = "/hive",
        start = "./bin/hive-hiveserver2-start.sh", stop = "./bin/hive-hiveserver2-stop.sh",
        depends = {Metastore.class}, description = "Hive的JDBC接口服务进程", max = 2, order = 2)
public class HiveServer2 extends AbstractProcess<SdpHost530Impl> {
    @Override
    public Integer getPort() {
        // Port 10000 matches the JDBC URL that Hive.extendProperties shows.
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

    @Override
    protected String getLogFileName(String hostname) {
        // The hostname is ignored, so every host logs to the same file name under getHome()/logs.
        return "hiveserver2.log";
    }

}
