/*
 * Runs YARN's timeline (application history) process, limited to one instance and depending on
 * NodeManager. Install and reset both get yarn.timeline-service.leveldb-timeline-store.path from
 * yarn-site.xml through getTimelineDirs. They replace commas with spaces and pass the result to
 * each host's install or uninstall call in parallel.
 */
package com.galrotix.gsq.libraries.v532.yarn.process;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.v532.AllIsolateMode;
import com.galrotix.gsq.libraries.v532.MetaIsolateMode;
import com.galrotix.gsq.libraries.v532.SCIsolateMode;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.ZCIsolateMode;
import com.galrotix.gsq.libraries.v532.yarn.YARN;

import lombok.extern.slf4j.Slf4j;

@Process(master = YARN.class, handler = ProcessHandler.ALONE
        , groups = {
        @Group(mode = AllIsolateMode.class, name = "WEB"),
        @Group(mode = SCIsolateMode.class, name = "WEB"),
        @Group(mode = MetaIsolateMode.class, name = "WEB"),
        @Group(mode = ZCIsolateMode.class, name = "WEB")
}, mark = "ApplicationHistoryServer"
        , home = "/hadoop"
        , start = "./bin/yarn --daemon start timelineserver"
        , stop = "./bin/yarn --daemon stop timelineserver"
        , description = "YARN任务调度器历史信息查询进程"
        , depends = NodeManager.class
        , order = 3
        , max = 1)
@Slf4j
public class TimelineServer extends AbstractProcess<SdpHost532Impl> {
    @Override
    protected void initProcess() {
        // The path list is read once, so all hosts get the same value.
        String dirs = getTimelineDirs();
        getHosts().parallelStream().forEach(host -> {
            // For example, "/d1/ts,/d2/ts" becomes "/d1/ts /d2/ts".
            host.installTimelineServer(StrUtil.replace(dirs, ",", " "));
        });
    }

    @Override
    public Integer getPort() {
        // 10200 matches the yarn.timeline-service.address port set in yarn-site.xml.
        return 10200;
    }

    @Override
    protected void reset() {
        // This uses the same key and comma-to-space change as install, so uninstall targets the
        // same paths.
        String dirs = getTimelineDirs();
        getHosts().parallelStream().forEach(host -> {
            host.uninstallTimelineServer(StrUtil.replace(dirs, ",", " "));
        });
    }

    private String getTimelineDirs() {
        AbstractConfig config = getServe().getConfigByName("yarn-site.xml");

        // Map.get returns null when the key is not in the default branch.
        return config.getDefaultBranchContent().get("yarn.timeline-service.leveldb-timeline-store.path");
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // For example, hostname "t1" gives hadoop-yarn-timelineserver-t1.log under getHome()/logs.
        return "hadoop-yarn-timelineserver-" + hostname + ".log";
    }


}
