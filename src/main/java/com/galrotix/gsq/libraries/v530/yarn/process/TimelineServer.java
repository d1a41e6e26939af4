/*
 * Defines the YARN timeline history process, a single instance that depends on NodeManager.
 * Install and reset both read the leveldb timeline store path from yarn-site.xml through
 * getTimelineDirs. Commas in that path are turned into spaces, and the result goes to each host's
 * install or uninstall call in parallel.
 */
package com.galrotix.gsq.libraries.v530.yarn.process;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.v530.SCIsolateMode;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.yarn.YARN;

import lombok.extern.slf4j.Slf4j;

/**
 * 功能描述：<br>
 * YARN任务调度器历史信息查询进程
 */
@Process(
        master = YARN.class,
        handler = ProcessHandler.ALONE,
        mark = "ApplicationHistoryServer",
        groups = @Group(name = "WEB", mode = SCIsolateMode.class),
        home = "/hadoop",
        start = "./bin/yarn --daemon start timelineserver",
        stop = "./bin/yarn --daemon stop timelineserver",
        depends = NodeManager.class,
        description = "YARN任务调度器历史信息查询进程",
        max = 1,
        order = 3
)
@Slf4j
public class TimelineServer extends AbstractProcess<SdpHost530Impl> {

    protected void initProcess() {
        String dirs = this.getTimelineDirs();
        // A value such as "/data1/tl,/data2/tl" reaches the host as "/data1/tl /data2/tl".
        this.getHosts().parallelStream().forEach(host -> host.installTimelineServer(StrUtil.replace(dirs, ",", " ")));
    }

    @Override
    public Integer getPort() {
        return 10200;
    }

    protected void reset() {
        String dirs = this.getTimelineDirs();
        this.getHosts().parallelStream().forEach(host -> host.uninstallTimelineServer(StrUtil.replace(dirs, ",", " ")));
    }

    private String getTimelineDirs() {
        AbstractConfig config = this.getServe().getConfigByName("yarn-site.xml");
        // Shared by initProcess and reset so both use the same value; Map.get returns null when
        // the key is absent.
        return config.getDefaultBranchContent().get("yarn.timeline-service.leveldb-timeline-store.path");
    }

    protected String getLogFilePath() {
        return this.getHome() + "/logs";
    }

    protected String getLogFileName(String hostname) {
        return "hadoop-yarn-timelineserver-" + hostname + ".log";
    }
}
