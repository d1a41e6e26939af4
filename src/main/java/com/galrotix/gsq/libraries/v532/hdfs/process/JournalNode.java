/*
 * Manages the HDFS JournalNode process. initProcess creates the edits directory named by
 * dfs.journalnode.edits.dir in hdfs-site.xml on each host, and reset removes it. The log methods
 * locate each host's journalnode log under the process home. The annotation declares three to five
 * hosts.
 */
package com.galrotix.gsq.libraries.v532.hdfs.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;

import com.galrotix.gsq.libraries.v532.AllIsolateMode;
import com.galrotix.gsq.libraries.v532.MetaIsolateMode;
import com.galrotix.gsq.libraries.v532.SCIsolateMode;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.ZCIsolateMode;
import com.galrotix.gsq.libraries.v532.hdfs.HDFS;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@cn.gsq.sdp.core.annotation.Process(master = HDFS.class, handler = ProcessHandler.SLAVE, groups = {
        @Group(mode = AllIsolateMode.class, name = "META"),
        @Group(mode = SCIsolateMode.class, name = "META"),
        @Group(mode = MetaIsolateMode.class, name = "META"),
        @Group(mode = ZCIsolateMode.class, name = "COMMON")
}, mark = "JournalNode", home = "/hadoop", start = "./bin/hdfs --daemon start journalnode", stop = "./bin/hdfs --daemon stop journalnode", description = "HDFS镜像日志合并进程", order = 1, min = 3, max = 5)
public class JournalNode extends AbstractProcess<SdpHost532Impl> {

    @Override
    protected void initProcess() {
        List<SdpHost532Impl> journalnodes = getHosts();
        String dir = getJournalNodeDir();
        // Unlike DataNode, the hosts are installed one after another on the calling thread.
        for (SdpHost532Impl host : journalnodes) {
            host.installJournalNode(dir);
        }
    }

    @Override
    public Integer getPort() {
        // This is the port that HdfsSiteXml appends to each JournalNode host in the qjournal edits
        // URI.
        return 8485;
    }

    @Override
    protected void reset() {
        for (SdpHost532Impl host : getHosts()) {
            // The directory is looked up again for each host, reading the same key that
            // initProcess used.
            host.uninstallJournalNode(getJournalNodeDir());
        }
    }

    private String getJournalNodeDir() {
        return getServe()
                .getConfigDefaultValueByKey("hdfs-site.xml", "dfs.journalnode.edits.dir");
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // For example, host jn1 gives hadoop-hdfs-journalnode-jn1.log.
        return "hadoop-hdfs-journalnode-" + hostname + ".log";
    }
}
