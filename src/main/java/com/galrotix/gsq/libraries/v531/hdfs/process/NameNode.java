/*
 * Brings up the two NameNodes in a strict order. The first host is formatted and started as active
 * and must open port 9871 before the second is installed as standby and started. Reset removes the
 * name dirs from both hosts. 9871 is the HTTPS port HdfsSiteXml writes for each nn id.
 */
package com.galrotix.gsq.libraries.v531.hdfs.process;

import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.hdfs.HDFS;

import lombok.extern.slf4j.Slf4j;

/**
 * 描述： HDFS主进程
 *
 *
 * 软件进程
 */


@Slf4j
@Process(
        master = HDFS.class,
        handler = ProcessHandler.MASTER,
        groups = @Group(mode = SCIsolateMode.class, name = "MASTER"),
        mark = "NameNode",
        home = "/hadoop",
        max = 2,
        min = 2,
        start = "./bin/hdfs --daemon start namenode",
        stop = "./bin/hdfs --daemon stop namenode",
        description = "HDFS主进程（高可用）",
        depends = JournalNode.class,
        companions = Zkfc.class,
        order = 2)
public class NameNode extends AbstractProcess<SdpHost531Impl> {


    @Override
    protected void initProcess() {

        // The dirs come from dfs.namenode.name.dir with commas turned into spaces, for example
        // "/n1,/n2" becomes "/n1 /n2".
        String dirs = getNameNodeDirs();
        // The annotation sets both min and max to 2, and indexes 0 and 1 become the active and
        // standby hosts.
        SdpHost531Impl nn1 = getHosts().get(0);
        SdpHost531Impl nn2 = getHosts().get(1);

        // 先安装并启动主NameNode, 再安装并启动备用NameNode
        nn1.installActiveNameNode(dirs);
        nn1.startProcess(this);
        // Blocks until nn1 listens on 9871. The standby install starts only after this, and a
        // timeout throws so nn2 is never touched.
        explore(nn1);

        nn2.installStandbyNameNode(dirs);
        nn2.startProcess(this);
        explore(nn2);
    }

    @Override
    public Integer getPort() {
        return 9871;
    }

    @Override
    protected void reset() {
        String dirs = getNameNodeDirs();
        for (SdpHost531Impl host : getHosts()) {
            host.uninstallNameNode(dirs);
        }
    }

    private String getNameNodeDirs() {
        String dirs = getServe().getConfigDefaultValueByKey("hdfs-site.xml", "dfs.namenode.name.dir");
        return StrUtil.replace(dirs, ",", " ");
    }

    // 轮询端口确认NameNode已启动
    private void explore(AbstractHost host) {
        // Makes up to 10 probes 3 s apart, about 30 s in all. The sleep comes before each probe,
        // so the first check happens at 3 s.
        for (int i = 0; i < 10; i ++) {
            ThreadUtil.safeSleep(3000);
            if (host.isOpen(getPort())) {
                return;
            }
        }
        // Reaching this line means all ten probes failed, and the exception names the host whose
        // NameNode did not open its port.
        throw new RuntimeException("NameNode在" + host.getName() + "主机中格式化后未能正常启动, " +
                "请检查日志!");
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
