/*
 * Prepares and tears down the Spark history query process. On init it adds every cluster host to
 * the default branch of the HDFS core-site and hdfs-site configs, the YARN yarn-site config, and
 * hive-site when Hive is installed, then pushes each updated default back to its serve. It then
 * installs the history server on the first host of this process, and reset uninstalls it from that
 * same host.
 */
package com.galrotix.gsq.libraries.v531.spark.processes;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.spark.Spark;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * Spark历史任务查询进程。<br/>
 *
 * 初始化时为各主机添加HDFS、YARN（及已安装的Hive）的默认配置分支。
 */
@Slf4j
@cn.gsq.sdp.core.annotation.Process(master = Spark.class,
         mark = "history.HistoryServer",
         groups = @Group(name = "WEB", mode = SCIsolateMode.class),
         handler = ProcessHandler.ALONE, home = "/spark", start = "./sbin/start-history-server.sh", stop = "./sbin/stop-history-server.sh",
         description = "spark历史任务查询接口", order = 1, max = 1)
public class HistoryServer extends AbstractProcess<SdpHost531Impl> {

    @Override
    protected void initProcess() {
        List<AbstractHost> hosts = sdpManager.getHostManager().getHosts();
        AbstractServe hdfsServe = sdpManager.getServeByName("HDFS");
        AbstractServe yarnServe = sdpManager.getServeByName("YARN");
        AbstractServe hiveServe = sdpManager.getServeByName("Hive");
        // Each pass re-reads the configs and writes the default branch back right after adding the
        // host, so the serves receive the growing host list after every host rather than once at
        // the end.
        for (AbstractHost host : hosts) {
            AbstractConfig coreSite = sdpManager.getConfigByName("HDFS", "core-site.xml");
            AbstractConfig hdfsSite = sdpManager.getConfigByName("HDFS", "hdfs-site.xml");
            AbstractConfig yarnSite = sdpManager.getConfigByName("YARN", "yarn-site.xml");
            coreSite.addBranchHostsByDefault(host.getHostname());
            yarnSite.addBranchHostsByDefault(host.getHostname());
            hdfsSite.addBranchHostsByDefault(host.getHostname());
            hdfsServe.updateConfigDefault("core-site.xml", coreSite.getBranchContent("default"));
            hdfsServe.updateConfigDefault("hdfs-site.xml", hdfsSite.getBranchContent("default"));
            yarnServe.updateConfigDefault("yarn-site.xml", yarnSite.getBranchContent("default"));
            // Hive is optional; when it is not installed, hive-site is left untouched for every
            // host.
            if (hiveServe.isInstalled()) {
                AbstractConfig hiveSite = sdpManager.getConfigByName("Hive", "hive-site.xml");
                hiveSite.addBranchHostsByDefault(host.getHostname());
                hiveServe.updateConfigDefault("hive-site.xml", hiveSite.getBranchContent("default"));
            }
        }

        // Only the first host of this process is used; the same lookup in reset targets the host
        // installed here.
        SdpHost531Impl historyServer = CollUtil.getFirst(getHosts());
        historyServer.installHistoryServer();

    }

    @Override
    public Integer getPort() {
        // A fixed port, not read from any config.
        return 18081;
    }

    @Override
    protected void reset() {
        SdpHost531Impl historyServer = CollUtil.getFirst(getHosts());
        historyServer.uninstallHistoryServer();
    }
}
