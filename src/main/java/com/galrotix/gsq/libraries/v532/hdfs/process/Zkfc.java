/*
 * Declares the failover-controller watch process for HDFS. It runs on exactly two hosts and comes
 * after NameNode in both dependency and order. initProcess and reset each act on only the first
 * host of getHosts, installing or uninstalling it there. The other host gets no call from this
 * class. The port and log helpers follow the same pattern as the NameNode process.
 */
package com.galrotix.gsq.libraries.v532.hdfs.process;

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
import com.galrotix.gsq.libraries.v532.hdfs.HDFS;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Process(handler = ProcessHandler.WATCH,
        master = HDFS.class,
        mark = "DFSZKFailoverController",
        start = "./bin/hdfs --daemon start zkfc",
        stop = "./bin/hdfs --daemon stop zkfc",
        home = "/hadoop",
        description = "NameNode高可用守护进程",
        groups = {@Group(mode = AllIsolateMode.class, name = "MASTER"),
                @Group(mode = SCIsolateMode.class, name = "MASTER"),
                @Group(mode = MetaIsolateMode.class, name = "MASTER"),
                @Group(mode = ZCIsolateMode.class, name = "MASTER")},
        depends = NameNode.class,
        companions = NameNode.class,
        order = 3,
        min = 2,
        max = 2)
public class Zkfc extends AbstractProcess<SdpHost532Impl> {

    protected void initProcess() {
        // CollUtil.getFirst takes one element of the host collection, so installZkfc runs on a
        // single host per initialisation.
        SdpHost532Impl zkfc = CollUtil.getFirst(getHosts());
        zkfc.installZkfc();
    }

    @Override
    public Integer getPort() {
        return 8019;
    }

    protected void reset() {
        SdpHost532Impl zkfc = CollUtil.getFirst(getHosts());
        // Mirrors initProcess by uninstalling on the same first host only.
        zkfc.uninstallZkfc();
    }

    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    protected String getLogFileName(String hostname) {
        // For host "node1" this gives "hadoop-hdfs-zkfc-node1.log" in the home's logs directory.
        return "hadoop-hdfs-zkfc-" + hostname + ".log";
    }
}
