/*
 * Declares the single Kerberos KDC process of the kerby serve and where its port and log live.
 */
package com.galrotix.gsq.libraries.v531.kerby.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;

import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.kerby.Kerby;
import com.galrotix.gsq.libraries.v530.mode.MasterSlaveSeparation;

/**
 * Start and stop run relative to /kerby. The start script gets ./conf and the current directory
 * and runs in the background. max = 1 allows one instance.
 */
@cn.gsq.sdp.core.annotation.Process(master = Kerby.class, handler = ProcessHandler.ALONE, groups = @Group(mode = MasterSlaveSeparation.class, name = "WEB"), mark = "", home = "/kerby", start = "./bin/start-kdc.sh ./conf . &", stop = "./bin/stop-kdc.sh", description = "Kadmin服务进程", order = 1, max = 1)
public class KdcAdmin extends AbstractProcess<SdpHost531Impl> {
    @Override
    public Integer getPort() {
        // The port is fixed at 88 and does not depend on configuration.
        return 88;
    }

    @Override
    protected String getLogFilePath() {
        // Logs are read from the logs folder under the process home, with the same file name on
        // every host.
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        return "kdc.log";
    }
}
