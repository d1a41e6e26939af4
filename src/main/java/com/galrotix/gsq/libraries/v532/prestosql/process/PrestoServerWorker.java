/*
 * Declares the dynamic worker server process with min = 2 and the master excluded, sharing the
 * master's launcher commands, home and log layout. Setup and reset install or uninstall on the
 * assigned hosts. extend prepares a newly added host: it creates its machine user, runs
 * installKerby, creates a keytab and then installs the package. The injected SdpKerbyIFace is used
 * only by extend.
 */
package com.galrotix.gsq.libraries.v532.prestosql.process;

import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.utils.HostUtil;
import com.galrotix.gsq.libraries.v532.AllIsolateMode;
import com.galrotix.gsq.libraries.v532.MetaIsolateMode;
import com.galrotix.gsq.libraries.v532.SCIsolateMode;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.SdpKerbyIFace;
import com.galrotix.gsq.libraries.v532.ZCIsolateMode;
import com.galrotix.gsq.libraries.v532.prestosql.PrestoSQL;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * <p>Description: Presto服务的从进程</p>
 */
@Slf4j
@Process(
    master = PrestoSQL.class,
    handler = ProcessHandler.SLAVE,
    groups = {
        @Group(mode = AllIsolateMode.class, name = "OLAP"),
        @Group(mode = SCIsolateMode.class, name = "WORK"),
        @Group(mode = MetaIsolateMode.class, name = "CORE"),
        @Group(mode = ZCIsolateMode.class, name = "COMMON")
    },
    mark = "PrestoServer",
    home = "/presto",
    start = "./bin/launcher start",
    stop = "./bin/launcher stop",
    dynamic = true,
    description = "Presto服务的从进程",
    excludes = PrestoServerMaster.class,
    order = 1,
    min = 2
)
public class PrestoServerWorker extends AbstractProcess<SdpHost532Impl> {
  @Autowired
  SdpKerbyIFace extraIFace;

  @Override
  protected void initProcess() {
    for (SdpHost532Impl impl : this.getHosts()) {
      impl.installPresto();
    }
  }

  @Override
  protected void reset() {
    for (SdpHost532Impl impl : this.getHosts()) {
      impl.uninstallPresto();
    }
  }

  @Override
  protected void extend(AbstractHost abstractHost) {
    // The host is fetched again through sdpManager by hostname and cast, so it must be known there
    // as an SdpHost532Impl, or the cast throws ClassCastException.
    SdpHost532Impl hostImpl = (SdpHost532Impl) sdpManager.getExpectHostByName(abstractHost.getHostname());
    // Steps run as user, installKerby, keytab, then package install; an exception in an earlier
    // step stops the later ones.
    extraIFace.createMachineUser("presto", abstractHost.getHostname());
    hostImpl.installKerby();
    // The first argument comes from HostUtil.getHostname(), not from the new host. The new
    // worker's hostname and 9005 are passed as given.
    hostImpl.createKeytab(HostUtil.getHostname(), "presto", abstractHost.getHostname(), "9005");
    hostImpl.installPresto();
  }

  @Override
  public Integer getPort() {
    return 8145;
  }

  @Override
  protected Integer getTimes() {
    // Returns the same fixed value as the master process.
    return 80;
  }

  @Override
  protected String getLogFilePath() {
    // Same log layout as the master: home plus /var/log, with server.log on every host.
    return this.getHome() + "/var/log";
  }

  @Override
  protected String getLogFileName(String hostname) {
    return "server.log";
  }
}
