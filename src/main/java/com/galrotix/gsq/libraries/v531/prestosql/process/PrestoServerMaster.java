/*
 * Defines the Presto coordinator process, limited to one instance (max = 1) and started and
 * stopped through the launcher script under home. initProcess installs Presto on each assigned
 * host and reset uninstalls it from the same host list, so the two stay paired. Logs are read from
 * server.log under home plus /var/log.
 */
package com.galrotix.gsq.libraries.v531.prestosql.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.prestosql.PrestoSQL;

import lombok.extern.slf4j.Slf4j;

@Process(master = PrestoSQL.class, handler = ProcessHandler.MASTER, groups = @Group(mode = SCIsolateMode.class, name = "WEB"), mark = "PrestoServer", home = "/presto", start = "./bin/launcher start", stop = "./bin/launcher stop", description = "Presto服务的主进程", excludes = PrestoServerWorker.class, max = 1, order = 1)
@Slf4j
public class PrestoServerMaster extends AbstractProcess<SdpHost531Impl> {
    @Override
    protected void initProcess() {
        for (SdpHost531Impl impl : getHosts()) {
            impl.installPresto();
        }

    }

    @Override
    public Integer getPort() {
        // The coordinator reports 8146, while config.properties points discovery at port 8145.
        return 8146;
    }

    @Override
    protected void reset() {
        for (SdpHost531Impl impl : getHosts()) {
            impl.uninstallPresto();
        }
    }

    @Override
    protected Integer getTimes() {
        return 80;
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/var/log";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // Every host uses the same file name, so hostname is ignored.
        return "server.log";
    }
}
