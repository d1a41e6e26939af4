/*
 * Defines the single Flink HistoryServer process, which is started and stopped through
 * historyserver.sh under /flink and reports port 8093.
 */
package com.galrotix.gsq.libraries.v531.flink.processes;

import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.flink.Flink;

@cn.gsq.sdp.core.annotation.Process(master = Flink.class, handler = ProcessHandler.ALONE,
        groups = @Group(mode = SCIsolateMode.class, name = "WEB"), mark = "HistoryServer", home = "/flink",
        start = "./bin/historyserver.sh start", stop = "./bin/historyserver.sh stop",
        description = "flink进程", order = 1, max = 1)
public class FHistoryServer extends AbstractProcess<SdpHost531Impl> {

    @Override
    protected void initProcess() {
        // Flink is installed on all assigned hosts in parallel, so installFlink calls run
        // concurrently, one per host.
        getHosts().parallelStream().forEach(SdpHost531Impl::installFlink);
    }

    @Override
    public Integer getPort() {
        return 8093;
    }

    @Override
    protected void reset() {
        // Reset needs a ZooKeeper hostname, taken from the first ZkServer host; an empty ZkServer
        // host list makes get(0) throw before any host is reset.
        AbstractHost zk = getSdpManager().getServeByName("Zookeeper").getProcessByName("ZkServer").getHosts().get(0);
        getHosts().parallelStream().forEach(host -> host.uninstallFlink(zk.getHostname()));
    }
}
