/*
 * Declares the single-instance JobHistoryServer process of MapReduce, started and stopped through
 * the mapred daemon script under /hadoop. On init it adds each of its hosts to the default branch
 * of the HDFS configs, then runs MapReduce setup on the hosts. Its port and log location are
 * fixed.
 */
package com.galrotix.gsq.libraries.v530.mapreduce.process;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v530.SCIsolateMode;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.mapreduce.MapReduce;

@Process(mark = "JobHistoryServer",
                description = "历史任务查询服务总线",
                home = "/hadoop", start = "./bin/mapred --daemon start historyserver",
                stop = "./bin/mapred --daemon stop historyserver", order = 1, max = 1,
                groups = @Group(name = "WEB", mode = SCIsolateMode.class), handler = ProcessHandler.MASTER, master = MapReduce.class)
public class JobHistoryServer extends AbstractProcess<SdpHost530Impl> {

    /**
     * 将HistoryServer所在主机加入HDFS配置的默认分支使其一致，最后初始化各主机的Mapreduce环境
     */
    @Override
    protected void initProcess() {
        AbstractServe parentServe = sdpManager.getServeByName("HDFS");
        for (SdpHost530Impl hostImpl : getHosts()) {
            for (AbstractConfig config : parentServe.getAllConfigs()) {
                // The dfs.hosts and dfs.hosts.exclude configs are left out, so the history host is
                // never added to those lists.
                if(!config.getName().equals("dfs.hosts") && !config.getName().equals("dfs.hosts.exclude")) {
                    config.addBranchHostsByDefault(hostImpl.getHostname());
                    // Once the host is added, the serve's stored default for that config is
                    // replaced with the updated default branch content.
                    parentServe.updateConfigDefault(config.getName(), config.getDefaultBranchContent());
                }
            }
            getHosts().parallelStream().forEach(host -> host.InitMapreduce());
        }
    }

    @Override
    public Integer getPort() {
        // This is the same port that MapredSiteXml writes into
        // mapreduce.jobhistory.webapp.address.
        return 19888;
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // For host node1 this gives hadoop-mapred-historyserver-node1.log inside <home>/logs.
        return "hadoop-mapred-historyserver-"+hostname+".log";
    }
}
