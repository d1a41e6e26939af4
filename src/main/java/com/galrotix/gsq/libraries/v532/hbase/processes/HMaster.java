/*
 * Declares the HBase master to the sdp framework through its @Process annotation: it is started
 * and stopped with the hbase-daemon.sh script from the /hbase home, runs as a MASTER-handled
 * process with exactly two instances (min and max both 2) and order 1, and sits in group MASTER
 * under each of the four isolate modes. The overrides give the framework the port to report, where
 * the master's log lives, and the teardown step used on reset.
 */
package com.galrotix.gsq.libraries.v532.hbase.processes;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v532.AllIsolateMode;
import com.galrotix.gsq.libraries.v532.MetaIsolateMode;
import com.galrotix.gsq.libraries.v532.SCIsolateMode;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.ZCIsolateMode;
import com.galrotix.gsq.libraries.v532.hbase.HBase;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Process(
        master = HBase.class,
        mark = "HMaster",
        home = "/hbase",

        handler = ProcessHandler.MASTER,
        start = "sudo ./bin/hbase-daemon.sh start master",
        stop = "sudo ./bin/hbase-daemon.sh stop master",

        description = "HBase服务主进程",
        max = 2,
        min = 2,
        order = 1,
        groups = {
                @Group(
                        mode = AllIsolateMode.class,
                        name = "MASTER"
                ),
                @Group(
                        mode = SCIsolateMode.class,
                        name = "MASTER"
                ),
                @Group(
                        mode = MetaIsolateMode.class,
                        name = "MASTER"
                ),
                @Group(
                        mode = ZCIsolateMode.class,
                        name = "MASTER"
                )
        }
)
public class HMaster extends AbstractProcess<SdpHost532Impl> {

    // Fixed port the framework reports for this process; it is not read from configuration.
    @Override
    public Integer getPort() {
        return 16000;
    }

    @Override
    protected void reset() {
        // Requires at least one host: CollUtil.getFirst returns null for an empty collection, and
        // the next call would then throw. Only the first host in iteration order is passed to
        // uninstallHMaster.
        SdpHost532Impl host = CollUtil.getFirst(getHosts());
        host.uninstallHMaster();
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // The name embeds the host, so each master host has its own file; for hostname "node1" the
        // file is "hbase-root-master-node1.log" under the logs directory of the home.
        return "hbase-root-master-" + hostname + ".log";
    }
}
