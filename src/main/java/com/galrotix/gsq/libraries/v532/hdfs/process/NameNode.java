/*
 * Declares the high-availability HDFS primary process, which always runs on exactly two hosts. It
 * depends on JournalNode and has Zkfc as its companion. initProcess reads the configured name
 * directories and sets up the first host as active: install, start, then wait for its port. Only
 * then does it prepare the second host as standby and wait for it the same way. reset uninstalls
 * from every host using the same directories, and the log helpers locate each host's NameNode log.
 */
package com.galrotix.gsq.libraries.v532.hdfs.process;

import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.v532.AllIsolateMode;
import com.galrotix.gsq.libraries.v532.MetaIsolateMode;
import com.galrotix.gsq.libraries.v532.SCIsolateMode;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.ZCIsolateMode;
import com.galrotix.gsq.libraries.v532.hdfs.HDFS;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Process(handler = ProcessHandler.MASTER,
        master = HDFS.class,
        mark = "NameNode",
        start = "./bin/hdfs --daemon start namenode",
        stop = "./bin/hdfs --daemon stop namenode",
        home = "/hadoop",
        description = "HDFS主进程（高可用）",
        groups = {@Group(mode = AllIsolateMode.class, name = "MASTER"),
                @Group(mode = SCIsolateMode.class, name = "MASTER"),
                @Group(mode = MetaIsolateMode.class, name = "MASTER"),
                @Group(mode = ZCIsolateMode.class, name = "MASTER")},
        depends = JournalNode.class,
        companions = Zkfc.class,
        order = 2,
        max = 2,
        min = 2)
public class NameNode extends AbstractProcess<SdpHost532Impl> {

    protected void initProcess() {
        String dirs = getNameNodeDirs();
        // Indexes 0 and 1 exist because min and max are both 2. The first host in the list is
        // always the one installed as active.
        SdpHost532Impl nn1 = getHosts().get(0);
        SdpHost532Impl nn2 = getHosts().get(1);

        //激活并启动NN1节点
        nn1.installActiveNameNode(dirs);
        nn1.startProcess(this);
        // Blocks until port 9871 answers or throws. If the first host fails, the second host is
        // never touched.
        explore(nn1);

        //同步并启动NN2节点
        nn2.installStandbyNameNode(dirs);
        nn2.startProcess(this);
        explore(nn2);
    }

    @Override
    public Integer getPort() {
        // explore probes this port to decide that the NameNode has come up.
        return 9871;
    }

    protected void reset() {
        String dirs = getNameNodeDirs();
        for (SdpHost532Impl host : getHosts()) {
            host.uninstallNameNode(dirs);
        }
    }

    private String getNameNodeDirs() {
        String dirs = getServe().getConfigDefaultValueByKey("hdfs-site.xml", "dfs.namenode.name.dir");
        // Turns the comma list from hdfs-site.xml into a space-separated one. For example
        // "/data/nn1,/data/nn2" becomes "/data/nn1 /data/nn2".
        return StrUtil.replace(dirs, ",", " ");
    }

    // Polls the NameNode port until it is open, giving up after 10 attempts
    private void explore(AbstractHost host) {
        for (int i = 0; i < 10; i++) {
            // The sleep comes before each check, so the first probe happens at about 3 s and the
            // last at about 30 s.
            ThreadUtil.safeSleep(3000);
            if (host.isOpen(getPort())) {
                return;
            }
        }
        // The exception aborts initProcess, so later setup steps do not run.
        throw new RuntimeException("NameNode在" + host.getName() + "主机中格式化后未能正常启动, 请检查日志!");
    }

    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    protected String getLogFileName(String hostname) {
        // For host "node1" this gives "hadoop-hdfs-namenode-node1.log" under the home's logs
        // directory.
        return "hadoop-hdfs-namenode-" + hostname + ".log";
    }
}
