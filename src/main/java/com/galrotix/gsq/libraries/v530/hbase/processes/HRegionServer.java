/*
 * Declares the HBase region server process, a dynamic slave in the DATA group that needs at least
 * three hosts and depends on HMaster. It is started and stopped through hbase-daemon.sh from
 * /hbase. It reports port 16020 and locates each host's regionserver log under the home's logs
 * directory.
 */
package com.galrotix.gsq.libraries.v530.hbase.processes;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;

import com.galrotix.gsq.libraries.v530.SCIsolateMode;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.hbase.HBase;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@cn.gsq.sdp.core.annotation.Process(
        master = HBase.class,
        handler = ProcessHandler.SLAVE,
        mark = "HRegionServer",
        groups = {
                @Group(mode = SCIsolateMode.class, name = "DATA")
        },
        dynamic = true,
        home = "/hbase",
        description = "HBase主机服务代理进程",
        start = "./bin/hbase-daemon.sh start regionserver",
        stop = "./bin/hbase-daemon.sh stop regionserver",
        order = 2,
        depends = HMaster.class,
        min = 3
)
public class HRegionServer extends AbstractProcess<SdpHost530Impl> {

    @Override
    public Integer getPort() {
        return 16020;
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // Host node2 gives hbase-root-regionserver-node2.log, looked up inside getHome() +
        // "/logs".
        return "hbase-root-regionserver-" + hostname + ".log";
    }
}
