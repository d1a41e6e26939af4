/*
 * Declares the ZooKeeper failover controller for HDFS. It is NameNode's companion and dependant in
 * the MASTER group, with exactly two hosts, and it is ordered after NameNode. Install and reset
 * act only on the first host that getHosts() returns; the start and stop commands are run by the
 * framework.
 */
package com.galrotix.gsq.libraries.v530.hdfs.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v530.SCIsolateMode;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.hdfs.HDFS;

import lombok.extern.slf4j.Slf4j;

@Process(
        master = HDFS.class,
        handler = ProcessHandler.WATCH,
        groups = @Group(mode = SCIsolateMode.class, name = "MASTER"),
        mark = "DFSZKFailoverController",
        home = "/hadoop",
        start = "./bin/hdfs --daemon start zkfc",
        stop = "./bin/hdfs --daemon stop zkfc",
        description = "NameNode高可用守护进程",
        companions = NameNode.class,
        depends = NameNode.class,
        order = 3,
        max = 2,
        min = 2
)
@Slf4j
public class Zkfc extends AbstractProcess<SdpHost530Impl> {
    @Override
    protected void initProcess() {
        // Only the first host runs installZkfc; the second host is not touched by this step.
        SdpHost530Impl zkfc = CollUtil.getFirst(getHosts());
        zkfc.installZkfc();
    }

    @Override
    public Integer getPort() {
        return 8019;
    }

    @Override
    protected void reset() {
        // Mirrors init: uninstall runs on the first host only.
        SdpHost530Impl zkfc = CollUtil.getFirst(getHosts());
        zkfc.uninstallZkfc();
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // E.g. host nn1 gives hadoop-hdfs-zkfc-nn1.log.
        return "hadoop-hdfs-zkfc-" + hostname + ".log";
    }
}
