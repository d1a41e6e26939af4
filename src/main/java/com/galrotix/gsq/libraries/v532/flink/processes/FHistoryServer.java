/*
 * Defines the Flink HistoryServer process (max = 1), placed in the WEB group of each of the four
 * modes, with start and stop scripts relative to home /flink. Init installs Flink on every host of
 * the process, reset uninstalls it using a Zookeeper host, and the log methods locate its log
 * file.
 */
package com.galrotix.gsq.libraries.v532.flink.processes;

import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v532.AllIsolateMode;
import com.galrotix.gsq.libraries.v532.MetaIsolateMode;
import com.galrotix.gsq.libraries.v532.SCIsolateMode;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.ZCIsolateMode;
import com.galrotix.gsq.libraries.v532.flink.Flink;

@Process(master = Flink.class, handler = ProcessHandler.ALONE,
        groups = {
                @Group(mode = AllIsolateMode.class, name = "WEB"),
                @Group(mode = SCIsolateMode.class, name = "WEB"),
                @Group(mode = MetaIsolateMode.class, name = "WEB"),
                @Group(mode = ZCIsolateMode.class, name = "WEB")
        },
        mark = "HistoryServer", home = "/flink",
        start = "./bin/historyserver.sh start",
        stop = "./bin/historyserver.sh stop",
        description = "flink进程",
        order = 1,
        max = 1)
public class FHistoryServer extends AbstractProcess<SdpHost532Impl> {
    @Override
    protected void initProcess() {
        // Hosts are handled in parallel, so installFlink runs concurrently across hosts.
        getHosts().parallelStream().forEach(SdpHost532Impl::installFlink);

    }


    @Override
    public Integer getPort() {
        // Flink.getWebUIs builds its URL on this same port.
        return 8093;
    }

    @Override
    protected void reset() {
        // Only the first ZkServer host is used; get(0) throws if Zookeeper has no hosts.
        AbstractHost zk = getSdpManager().getServeByName("Zookeeper").getProcessByName("ZkServer").getHosts().get(0);
        getHosts().parallelStream().forEach(host -> host.uninstallFlink(zk.getHostname()));
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/log";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // For host node1 this gives flink-root-historyserver-0-node1.log.
        return "flink-root-historyserver-0-" + hostname + ".log";
    }

}
