/*
 * Sets up the high-availability pair of HDFS NameNodes. There are exactly two hosts, the process
 * depends on JournalNode, and Zkfc is its companion. Initialization installs the first host as
 * active, starts it and waits for its web port. Only after that does it install and start the
 * second host as standby. Reset removes the name directories from both hosts.
 */
package com.galrotix.gsq.libraries.v530.hdfs.process;

import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.v530.SCIsolateMode;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.hdfs.HDFS;

import lombok.extern.slf4j.Slf4j;

@Process(
        master = HDFS.class,
        handler = ProcessHandler.MASTER,
        groups = @Group(mode = SCIsolateMode.class, name = "MASTER"),
        mark = "NameNode",
        home = "/hadoop",
        start = "./bin/hdfs --daemon start namenode",
        stop = "./bin/hdfs --daemon stop namenode",
        description = "HDFS主进程（高可用）",
        depends = JournalNode.class,
        companions = Zkfc.class,
        order = 2,
        max = 2,
        min = 2
)
@Slf4j
public class NameNode extends AbstractProcess<SdpHost530Impl> {
    @Override
    protected void initProcess() {
        String dirs = getNameNodeDirs();
        // Relies on at least two hosts (min = 2); index 0 always becomes active and index 1
        // standby, so host order decides the roles.
        SdpHost530Impl nn1 = getHosts().get(0);
        SdpHost530Impl nn2 = getHosts().get(1);
        nn1.installActiveNameNode(dirs);
        nn1.startProcess(this);
        explore(nn1);
        nn2.installStandbyNameNode(dirs);
        nn2.startProcess(this);
        explore(nn2);
    }

    @Override
    public Integer getPort() {
        return 9870;
    }

    @Override
    protected void reset() {
        String dirs = getNameNodeDirs();
        for (SdpHost530Impl host : getHosts()) {
            host.uninstallNameNode(dirs);
        }
    }

    private String getNameNodeDirs() {
        String dirs = getServe().getConfigDefaultValueByKey("hdfs-site.xml", "dfs.namenode.name.dir");
        // Commas become spaces, e.g. "/n1,/n2" becomes "/n1 /n2"; reset passes this same form to
        // uninstall.
        return StrUtil.replace(dirs, ",", " ");
    }

    // Waits up to about 30 seconds for the NameNode web port to open
    private void explore(AbstractHost host) {
        // Ten checks 3 s apart; if the port never opens it throws, so when the active host fails
        // the standby is never installed.
        for (int i = 0; i < 10; i++) {
            ThreadUtil.safeSleep(3000);
            if (host.isOpen(getPort())) {
                return;
            }
        }
        throw new RuntimeException("NameNode在" + host.getName() + "主机中格式化后未能正常启动, 请检查日志!");
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        return "hadoop-hdfs-namenode-" + hostname + ".log";
    }
}
