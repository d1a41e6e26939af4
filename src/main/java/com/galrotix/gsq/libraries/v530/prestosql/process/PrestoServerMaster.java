/*
 * Declares the single Presto coordinator process of the PrestoSQL service. It sits in the WEB
 * group, is started and stopped by the launcher script under its home directory, and reports its
 * port and log location through the overrides.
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
 * PrestoServer 主进程
 */
@Slf4j
@Process(master = PrestoSQL.class,
        handler = ProcessHandler.MASTER,
        groups = @Group(mode = SCIsolateMode.class, name = "WEB"),
        mark = "PrestoServer",
        home = "/presto",
        start = "./bin/launcher start",
        stop = "./bin/launcher stop",
        description = "Presto服务的主进程",
        order = 1,
        max = 1
)
public class PrestoServerMaster extends AbstractProcess<SdpHost530Impl> {

    @Override
    public Integer getPort() {
        // This is the same port the worker process returns, so coordinator and workers report one
        // number.
        return 8145;
    }

    @Override
    protected String getLogFilePath() {
        // The log directory is var/log inside whatever getHome returns.
        return this.getHome() + "/var/log";
    }

    @Override
    protected String getLogFileName(String hostname) {
        return "server.log";
    }

}
