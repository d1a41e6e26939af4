/*
 * Declares the HDFS zkfc daemon as a process of the HDFS service. The annotation supplies its
 * start and stop commands, a dependency on NameNode and exactly two hosts. The overrides install
 * or uninstall it through the first listed host, report port 8019 and locate each host's log file
 * under the home directory.
 */
package com.galrotix.gsq.libraries.v531.hdfs.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.hdfs.HDFS;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Process(
        master = HDFS.class,
        handler = ProcessHandler.WATCH,
        groups = @Group(name = "MASTER", mode = SCIsolateMode.class),
        mark = "DFSZKFailoverController",
        home = "/hadoop",
        start = "./bin/hdfs --daemon start zkfc",
        stop = "./bin/hdfs --daemon stop zkfc",
        description = "NameNode高可用守护进程",
        depends = NameNode.class,
        companions = NameNode.class,
        order = 3,
        min = 2,
        max = 2
)
public class Zkfc extends AbstractProcess<SdpHost531Impl> {

    @Override
    protected void initProcess() {
        // installZkfc is called on the first host from getHosts() only; CollUtil.getFirst returns
        // null for an empty collection, so the call would then throw.
        SdpHost531Impl zkfc = CollUtil.getFirst(this.getHosts());
        zkfc.installZkfc();
    }

    @Override
    public Integer getPort() {
        return 8019;
    }

    @Override
    protected void reset() {
        SdpHost531Impl zkfc = CollUtil.getFirst(this.getHosts());
        zkfc.uninstallZkfc();
    }

    @Override
    protected String getLogFilePath() {
        return super.getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // For hostname node1 this gives hadoop-hdfs-zkfc-node1.log, looked up in the directory
        // from getLogFilePath.
        return "hadoop-hdfs-zkfc-" + hostname + ".log";
    }
}
