/*
 * Declares YARN's master process with min = max = 2, so the rmN loop in yarn-site.xml produces rm1
 * and rm2. On install, initProcess adds each ResourceManager host to the default branch of every
 * HDFS and MapReduce config, except those named dfs.hosts and dfs.hosts.exclude. After each
 * addition it writes that branch back to the owning service. The rest gives the port and the log
 * location.
 */
package com.galrotix.gsq.libraries.v532.yarn.process;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v532.AllIsolateMode;
import com.galrotix.gsq.libraries.v532.MetaIsolateMode;
import com.galrotix.gsq.libraries.v532.SCIsolateMode;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.ZCIsolateMode;
import com.galrotix.gsq.libraries.v532.yarn.YARN;

@Process(master = YARN.class, handler = ProcessHandler.MASTER
        , groups = {
        @Group(mode = AllIsolateMode.class, name = "MASTER"),
        @Group(mode = SCIsolateMode.class, name = "MASTER"),
        @Group(mode = MetaIsolateMode.class, name = "MASTER"),
        @Group(mode = ZCIsolateMode.class, name = "MASTER")
}
        , mark = "ResourceManager"
        , home = "/hadoop"
        , start = "./bin/yarn --daemon start resourcemanager"
        , stop = "./bin/yarn --daemon stop resourcemanager"
        , description = "YARN服务主进程"
        , max = 2
        , min = 2
        , order = 1)
public class ResourceManager extends AbstractProcess<SdpHost532Impl> {
    @Override
    protected void initProcess() {
        AbstractServe hdfs = sdpManager.getServeByName("HDFS");
        AbstractServe mapReduce = sdpManager.getServeByName("MapReduce");

        // The loops run once per host and config; for example, 2 hosts and 5 eligible HDFS configs
        // give 10 add-and-update pairs.
        for (SdpHost532Impl host : getHosts()) {
            for (AbstractConfig config : hdfs.getAllConfigs()) {
                // Configs with these two names keep their host set unchanged.
                if (!config.getName().equals("dfs.hosts") && !config.getName().equals("dfs.hosts.exclude")) {
                    config.addBranchHostsByDefault(host.getHostname());
                    // The updated default content is pushed back at once, so the service's stored
                    // default includes the host just added.
                    hdfs.updateConfigDefault(config.getName(), config.getBranchContent("default"));
                }
            }

            // MapReduce configs are filtered by the same two names as the HDFS ones.
            for (AbstractConfig config : mapReduce.getAllConfigs()) {
                if (!config.getName().equals("dfs.hosts") && !config.getName().equals("dfs.hosts.exclude")) {
                    config.addBranchHostsByDefault(host.getHostname());
                    mapReduce.updateConfigDefault(config.getName(), config.getBranchContent("default"));
                }
            }
        }
    }

    @Override
    public Integer getPort() {
        // 8088 matches the webapp addresses written for each rmN in yarn-site.xml.
        return 8088;
    }

    @Override
    protected String getLogFilePath() {
        // The log folder is getHome() plus "/logs".
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // For example, hostname "m1" gives hadoop-yarn-resourcemanager-m1.log.
        return "hadoop-yarn-resourcemanager-" + hostname + ".log";
    }


}
