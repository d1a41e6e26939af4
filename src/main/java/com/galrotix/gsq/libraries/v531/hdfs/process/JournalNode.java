/*
 * Installs and removes the JournalNode edits directory on each JournalNode host. The path comes
 * from dfs.journalnode.edits.dir in the default branch of hdfs-site.xml. Hosts are handled one
 * after another. Port 8485 matches the address HdfsSiteXml writes into the qjournal URI.
 */
package com.galrotix.gsq.libraries.v531.hdfs.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.hdfs.HDFS;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 *
 *
 * 软件进程
 */
@Slf4j
@Process(
        master = HDFS.class,
        handler = ProcessHandler.SLAVE,
        groups = @Group(mode = SCIsolateMode.class, name = "COMMON"),
        mark = "JournalNode",
        home = "/hadoop",
        start = "./bin/hdfs --daemon start journalnode",
        stop = "./bin/hdfs --daemon stop journalnode",
        description = "HDFS镜像日志合并进程",
        order = 1,
        min = 3,
        max = 5)
public class JournalNode extends AbstractProcess<SdpHost531Impl> {


    @Override
    protected void initProcess() {
        List<SdpHost531Impl> journalnodes = getHosts();
        // journal node edits directory
        String dir = getJournalNodeDir();
        // Runs sequentially, so a failing host stops the loop and the later hosts are not
        // installed.
        for (SdpHost531Impl host : journalnodes) {
            host.installJournalNode(dir);
        }
    }

    @Override
    public Integer getPort() {
        return 8485;
    }

    @Override
    protected void reset() {
        // The directory is read from config again for each host, and every host is given that
        // value.
        for (SdpHost531Impl host : getHosts()) {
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
        // Hostname j1 gives hadoop-hdfs-journalnode-j1.log inside getHome() + "/logs".
        return "hadoop-hdfs-journalnode-" + hostname + ".log";
    }
}
