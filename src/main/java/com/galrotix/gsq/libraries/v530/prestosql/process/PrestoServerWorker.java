/*
 * Declares the Presto worker processes of the PrestoSQL service in the OLAP group: at least two,
 * dynamic, and excluded from the master process. It shares the master's mark, home, launcher
 * commands, port and log location, and adds a wait count through getTimes.
 */
package com.galrotix.gsq.libraries.v530.prestosql.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v530.SCIsolateMode;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.prestosql.PrestoSQL;

import lombok.extern.slf4j.Slf4j;

/**
 * PrestoServer 子进程
 */
@Slf4j
@Process(master = PrestoSQL.class,
        handler = ProcessHandler.SLAVE,
        groups = @Group(mode = SCIsolateMode.class, name = "OLAP"),
        mark = "PrestoServer",
        home = "/presto",
        start = "./bin/launcher start",
        stop = "./bin/launcher stop",
        description = "Presto服务的主进程",
        dynamic = true,
        excludes = PrestoServerMaster.class,
        min = 2,
        order = 2
)
public class PrestoServerWorker extends AbstractProcess<SdpHost530Impl> {

    @Override
    public Integer getPort() {
        return 8145;
    }

    @Override
    protected Integer getTimes() {
        // This value of 80 is handed to the framework through getTimes and is set only here, not
        // on the master process.
        return 80;
    }

    @Override
    protected String getLogFilePath() {
        return this.getHome() + "/var/log";
    }

    @Override
    protected String getLogFileName(String hostname) {
        return "server.log";
    }

}
