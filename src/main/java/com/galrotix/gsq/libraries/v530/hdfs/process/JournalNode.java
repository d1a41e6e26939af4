/*
 * Declares the HDFS JournalNode process, with three to five hosts in the COMMON group and the
 * lowest order among the HDFS processes. Install and reset walk every host in sequence, using the
 * dfs.journalnode.edits.dir default from hdfs-site.xml.
 */
package com.galrotix.gsq.libraries.v530.hdfs.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v530.SCIsolateMode;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.hdfs.HDFS;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Process(
        master = HDFS.class,
        handler = ProcessHandler.SLAVE,
        groups = @Group(mode = SCIsolateMode.class, name = "COMMON"),
        mark = "JournalNode",
        home = "/hadoop",
        start = "./bin/hdfs --daemon start journalnode",
        stop = "./bin/hdfs --daemon stop journalnode",
        description = "HDFS镜像日志合并进程",
        max = 5,
        min = 3,
        order = 1
)
@Slf4j
public class JournalNode extends AbstractProcess<SdpHost530Impl> {
    /**
     * Reads the edits directory once and installs host by host; an exception on one host ends the
     * loop, so later hosts are not installed.
     */
    @Override
    protected void initProcess() {
        List<SdpHost530Impl> journalnodes = getHosts();
        String dir = getJournalNodeDir();
        for (SdpHost530Impl host : journalnodes) {
            host.installJournalNode(dir);
        }
    }

    @Override
    public Integer getPort() {
        return 8485;
    }

    /**
     * The directory is re-read from config for each host rather than once.
     */
    @Override
    protected void reset() {
        for (SdpHost530Impl host : getHosts()) {
            host.uninstallJournalNode(getJournalNodeDir());
        }
    }

    private String getJournalNodeDir() {
        return getServe().getConfigDefaultValueByKey("hdfs-site.xml", "dfs.journalnode.edits.dir");
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // E.g. host jn1 gives hadoop-hdfs-journalnode-jn1.log.
        return "hadoop-hdfs-journalnode-" + hostname + ".log";
    }
}
