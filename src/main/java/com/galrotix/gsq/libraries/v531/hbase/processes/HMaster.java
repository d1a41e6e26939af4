/*
 * Describes the HBase master daemon to the SDP framework. The annotation sets start and stop
 * commands run from /hbase, the MASTER group, and min and max of 2. The overrides give port 16000,
 * the reset action and the log location.
 */
package com.galrotix.gsq.libraries.v531.hbase.processes;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.hbase.HBase;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Process(master = HBase.class, handler = ProcessHandler.MASTER, mark = "HMaster",
        groups = @Group(mode = SCIsolateMode.class, name = "MASTER"),
        home = "/hbase",
        start = "sudo ./bin/hbase-daemon.sh start master",
        stop = "sudo ./bin/hbase-daemon.sh stop master",
        description = "HBase服务主进程", order = 1, max = 2, min = 2)
public class HMaster extends AbstractProcess<SdpHost531Impl> {

    @Override
    public Integer getPort() {
        return 16000;
    }


    @Override
    protected void reset() {
        // Reset acts only on the first host from getHosts, calling its uninstallHMaster.
        SdpHost531Impl host = CollUtil.getFirst(getHosts());
        host.uninstallHMaster();
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // For host node1 this gives hbase-root-master-node1.log, under getHome()/logs.
        return "hbase-root-master-" + hostname + ".log";
    }
}
