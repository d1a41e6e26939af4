/*
 * Declares the Kerby KDC process through the @Process annotation: start and stop scripts run from
 * the /kerby home, with at most one instance, placed in the WEB group under each of the four
 * isolation modes. The class body only reports the port and where the log is found.
 */
package com.galrotix.gsq.libraries.v532.kerby.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v532.AllIsolateMode;
import com.galrotix.gsq.libraries.v532.MetaIsolateMode;
import com.galrotix.gsq.libraries.v532.SCIsolateMode;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.ZCIsolateMode;
import com.galrotix.gsq.libraries.v532.kerby.Kerby;

/**
 * Kadmin服务进程类
 **/
@Process(master = Kerby.class, mark = "", start = "./bin/start-kdc.sh ./conf . &",
stop = "./bin/stop-kdc.sh", handler = ProcessHandler.ALONE, max = 1, order = 1, home = "/kerby",
groups = {
        @Group(name = "WEB", mode = AllIsolateMode.class),
        @Group(name = "WEB", mode = SCIsolateMode.class),
        @Group(name = "WEB", mode = MetaIsolateMode.class),
        @Group(name = "WEB", mode = ZCIsolateMode.class)},
description = "Kadmin服务进程")
public class KdcAdmin extends AbstractProcess<SdpHost532Impl> {

    @Override
    public Integer getPort() {
        // Fixed port, returned the same for every host; nothing reads it from configuration.
        return 88;
    }

    @Override
    protected String getLogFilePath() {
        // The log directory hangs off the process home directory.
        return this.getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // Every host gets the same file name, so the hostname argument is not used.
        return "kdc.log";
    }
}
