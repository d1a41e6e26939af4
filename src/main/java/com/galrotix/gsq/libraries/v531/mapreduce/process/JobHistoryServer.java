/*
 * Declares the single-instance JobHistoryServer master process of MapReduce, started and stopped
 * through the mapred daemon script under /hadoop. On init it adds each of its hosts to the default
 * branch of every HDFS config except the two host-list files, and saves those defaults back. After
 * that, it prepares MapReduce directories on its hosts in parallel. It also reports web port 19888
 * and the log file location.
 */
package com.galrotix.gsq.libraries.v531.mapreduce.process;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.mapreduce.MapReduce;

@Process(
        master = MapReduce.class,
        handler = ProcessHandler.MASTER,
        groups = {
                @Group(mode = SCIsolateMode.class, name = "WEB")
        },
        mark = "JobHistoryServer",
        home = "/hadoop",
        start = "./bin/mapred --daemon start historyserver",
        stop = "./bin/mapred --daemon stop historyserver",
        description = "历史任务查询服务总线",
        max = 1,
        order = 1
)
public class JobHistoryServer extends AbstractProcess<SdpHost531Impl> {
    @Override
    protected void initProcess() {
        // HDFS is looked up by name, which MapReduce's declared dependency on HDFS is meant to
        // guarantee. The configs named dfs.hosts and dfs.hosts.exclude keep their existing branch
        // hosts.
        AbstractServe parentServe = sdpManager.getServeByName("HDFS");

        for (SdpHost531Impl host : this.getHosts()) {
            for (AbstractConfig config : parentServe.getAllConfigs()) {
                if (!config.getName().equals("dfs.hosts") && !config.getName().equals("dfs.hosts.exclude")) {
                    config.addBranchHostsByDefault(host.getHostname());
                    // The default content is saved back after every host is added, so the stored
                    // HDFS default always matches the branch as last changed.
                    parentServe.updateConfigDefault(config.getName(), config.getBranchContent("default"));
                }
            }
        }
        //在各个JobHistoryServer节点，初始化相关目录
        this.getHosts().parallelStream().forEach(SdpHost531Impl::InitMapreduce);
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
        // For host node1 this gives hadoop-mapred-historyserver-node1.log, found in the logs
        // folder under the home directory.
        return "hadoop-mapred-historyserver-" + hostname + ".log";
    }
}
