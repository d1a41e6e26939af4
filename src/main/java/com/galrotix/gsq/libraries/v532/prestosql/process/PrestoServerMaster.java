/*
 * Declares the master server process with max = 1 and PrestoServerWorker listed as excluded,
 * started and stopped through the launcher script under the /presto home. Setup installs the
 * package on each assigned host and reset uninstalls it, both by delegating to SdpHost532Impl. The
 * port, the getTimes value of 80 and the log location are fixed values returned to the framework.
 */
package com.galrotix.gsq.libraries.v532.prestosql.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v532.AllIsolateMode;
import com.galrotix.gsq.libraries.v532.MetaIsolateMode;
import com.galrotix.gsq.libraries.v532.SCIsolateMode;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.ZCIsolateMode;
import com.galrotix.gsq.libraries.v532.prestosql.PrestoSQL;

import lombok.extern.slf4j.Slf4j;

/**
 * <p>Description: Presto服务的主进程</p>
 */
@Slf4j
@Process(
    master = PrestoSQL.class,
    handler = ProcessHandler.MASTER,
    groups = {
        @Group(mode = AllIsolateMode.class, name = "WEB"),
        @Group(mode = SCIsolateMode.class, name = "WEB"),
        @Group(mode = MetaIsolateMode.class, name = "WEB"),
        @Group(mode = ZCIsolateMode.class, name = "WEB")
    },
    mark = "PrestoServer",
    home = "/presto",
    start = "./bin/launcher start",
    stop = "./bin/launcher stop",
    description = "Presto服务的主进程",
    excludes = PrestoServerWorker.class,
    max = 1,
    order = 1
)
public class PrestoServerMaster extends AbstractProcess<SdpHost532Impl> {
  @Override
  protected void initProcess() {
    // Visits every host assigned to this process; an empty list installs nothing.
    for (SdpHost532Impl impl : this.getHosts()) {
      impl.installPresto();
    }
  }

  @Override
  public Integer getPort() {
    return 8146;
  }

  @Override
  protected void reset() {
    // Mirrors initProcess by uninstalling from the same host list.
    for (SdpHost532Impl impl : this.getHosts()) {
      impl.uninstallPresto();
    }
  }

  @Override
  protected Integer getTimes() {
    return 80;
  }

  @Override
  protected String getLogFilePath() {
    // The path follows the home value, e.g. /presto gives /presto/var/log.
    return this.getHome() + "/var/log";
  }

  @Override
  protected String getLogFileName(String hostname) {
    // The file name is server.log on every host; the hostname argument is ignored.
    return "server.log";
  }
}
