/*
 * Declares the MapReduce job history server process: a MASTER-handled single instance under
 * /hadoop, started and stopped by the mapred daemon commands. On init it adds each of its hosts to
 * the default branch of the HDFS configs, except those named dfs.hosts and dfs.hosts.exclude. It
 * then runs InitMapreduce on those hosts in parallel. It also reports port 19888 and a per-host
 * log file name.
 */
package com.galrotix.gsq.libraries.v532.mapreduce.process;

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
import com.galrotix.gsq.libraries.v532.mapreduce.MapReduce;

/**
 * mapreduce主节点进程类
 **/
@Process(master = MapReduce.class, mark = "JobHistoryServer", start = "./bin/mapred --daemon start historyserver",
         stop = "./bin/mapred --daemon stop historyserver", handler = ProcessHandler.MASTER,
         max = 1, order = 1, home = "/hadoop",
         groups = {
             @Group(name = "WEB", mode = AllIsolateMode.class),
             @Group(name = "WEB", mode = SCIsolateMode.class),
             @Group(name = "WEB", mode = MetaIsolateMode.class),
             @Group(name = "WEB", mode = ZCIsolateMode.class)},
         description = "历史任务查询服务总线")
public class JobHistoryServer extends AbstractProcess<SdpHost532Impl> {

    @Override
    protected void initProcess() {
        // The HDFS service is looked up by its name string.
        AbstractServe parentServe = sdpManager.getServeByName("HDFS");
        for (SdpHost532Impl host : this.getHosts()) {
            for (AbstractConfig config : parentServe.getAllConfigs()) {
                // Exact name match; the two configs named here keep their default branches
                // untouched.
                if (!config.getName().equals("dfs.hosts") &&
                        !config.getName().equals("dfs.hosts.exclude")) {
                    config.addBranchHostsByDefault(host.getHostname());
                    // The default content is written back after each host is added. With 2 hosts
                    // and 5 eligible configs this gives 10 updateConfigDefault calls.
                    parentServe.updateConfigDefault(
                            config.getName(), config.getBranchContent("default"));
                }
            }
        }
        // Runs only after all config updates are done. Calls across hosts can overlap and have no
        // set order.
        this.getHosts().parallelStream()
                .forEach(SdpHost532Impl::InitMapreduce);
    }

    @Override
    public Integer getPort() {
        return 19888;
    }

    @Override
    protected String getLogFilePath() {
        return this.getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // Hostname "node1" gives "hadoop-mapred-historyserver-node1.log".
        return "hadoop-mapred-historyserver-" + hostname + ".log";
    }
}
