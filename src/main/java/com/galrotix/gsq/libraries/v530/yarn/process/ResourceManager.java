/*
 * Defines the YARN master process, limited to exactly two hosts. At initialisation it adds each
 * ResourceManager host to the default branch of every HDFS and MapReduce config, then writes each
 * changed branch back as that service's default. The port and log location follow the same pattern
 * as the other YARN processes.
 */
package com.galrotix.gsq.libraries.v530.yarn.process;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v530.SCIsolateMode;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.yarn.YARN;

/**
 * 功能描述：<br>
 * YARN资源调度器管理进程
 */
@Process(
        master = YARN.class,
        handler = ProcessHandler.MASTER,
        mark = "ResourceManager",
        groups = @Group(name = "MASTER", mode = SCIsolateMode.class),
        home = "/hadoop",
        start = "./bin/yarn --daemon start resourcemanager",
        stop = "./bin/yarn --daemon stop resourcemanager",
        description = "YARN服务主进程",
        max = 2,
        min = 2,
        order = 1
)
public class ResourceManager extends AbstractProcess<SdpHost530Impl> {

    protected void initProcess() {
        // Both services must be registered under exactly these names, because the loops below use
        // the results without a null check.
        AbstractServe hdfs = this.sdpManager.getServeByName("HDFS");
        AbstractServe mapReduce = this.sdpManager.getServeByName("MapReduce");
        for (SdpHost530Impl host : this.getHosts()) {
            //设置 HDFS & MapReduce 配置
            for (AbstractConfig config : hdfs.getAllConfigs()) {
                // Configs named dfs.hosts and dfs.hosts.exclude keep their own host lists; every
                // other config gets this host added to its default branch.
                if (!config.getName().equals("dfs.hosts") && !config.getName().equals("dfs.hosts.exclude")) {
                    config.addBranchHostsByDefault(host.getHostname());
                    // The write-back runs once per config per host: with hosts rm1 and rm2, each
                    // config is updated twice, and the second update carries both hosts.
                    hdfs.updateConfigDefault(config.getName(), config.getBranchContent("default"));
                }
            }
            for (AbstractConfig config : mapReduce.getAllConfigs()) {
                // The same name filter is applied to the MapReduce configs, so any MapReduce
                // config with either name is skipped too.
                if (!config.getName().equals("dfs.hosts") && !config.getName().equals("dfs.hosts.exclude")) {
                    config.addBranchHostsByDefault(host.getHostname());
                    mapReduce.updateConfigDefault(config.getName(), config.getBranchContent("default"));
                }
            }
        }
    }

    @Override
    public Integer getPort() {
        return 8088;
    }

    protected String getLogFilePath() {
        return this.getHome() + "/logs";
    }

    protected String getLogFileName(String hostname) {
        return "hadoop-yarn-resourcemanager-" + hostname + ".log";
    }
}
