/*
 * Describes the YARN ResourceManager process, its web port and its log location. On initialisation
 * it spreads HDFS and MapReduce configuration to the ResourceManager hosts. For each such host,
 * every config of those two services except dfs.hosts and dfs.hosts.exclude gains that host in its
 * default branch. The service's stored default is then updated with that branch's content.
 */
package com.galrotix.gsq.libraries.v531.yarn.process;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.yarn.YARN;

/**
 * ClassName: ResourceManager
 **/
@Process(
        master = YARN.class,
        handler = ProcessHandler.MASTER,
        groups = {@Group(mode = SCIsolateMode.class, name = "MASTER")},
        mark = "ResourceManager",
        home = "/hadoop",
        start = "./bin/yarn --daemon start resourcemanager",
        stop = "./bin/yarn --daemon stop resourcemanager",
        description = "YARN服务主进程",
        max = 2,
        min = 2,
        order = 1
)
public class ResourceManager extends AbstractProcess<SdpHost531Impl> {

    @Override
    protected void initProcess() {
        AbstractServe hdfs = sdpManager.getServeByName("HDFS");
        AbstractServe mapReduce = sdpManager.getServeByName("MapReduce");

        for (SdpHost531Impl host : getHosts()) {
            // 1.HDFS
            for (AbstractConfig config : hdfs.getAllConfigs()) {
                // The two host-list configs are skipped, so their default branch host sets never
                // gain ResourceManager hosts here.
                if (config.getName().equals("dfs.hosts") || config.getName().equals("dfs.hosts.exclude"))
                    continue;
                config.addBranchHostsByDefault(host.getHostname());
                // Pushes the default branch back after each host is added, which keeps the
                // service's stored default in step. With two ResourceManager hosts, this runs
                // twice per config.
                hdfs.updateConfigDefault(config.getName(), config.getBranchContent("default"));
            }

            // 2.MapReduce
            for (AbstractConfig config : mapReduce.getAllConfigs()) {
                if (config.getName().equals("dfs.hosts") || config.getName().equals("dfs.hosts.exclude"))
                    continue;
                config.addBranchHostsByDefault(host.getHostname());
                mapReduce.updateConfigDefault(config.getName(), config.getBranchContent("default"));
            }
        }
    }

    @Override
    public Integer getPort() {
        // Matches port 8088, which YarnSiteXml uses for each rm webapp address.
        return 8088;
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        return "hadoop-yarn-resourcemanager-" + hostname + ".log";
    }
}
