/*
 * Defines Spark's single History Server process, which the sbin scripts under /spark start and
 * stop, and which sits in the WEB group of each isolate mode. During setup, each host of the
 * process is added to the default branch of core-site.xml, hdfs-site.xml, yarn-site.xml and, when
 * Hive is installed, hive-site.xml. The default configs of those services are then pushed. After
 * that, the history server is installed on the first host. Reset uninstalls it from that same
 * first host.
 */
package com.galrotix.gsq.libraries.v532.spark.processes;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v532.AllIsolateMode;
import com.galrotix.gsq.libraries.v532.MetaIsolateMode;
import com.galrotix.gsq.libraries.v532.SCIsolateMode;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.ZCIsolateMode;
import com.galrotix.gsq.libraries.v532.spark.Spark;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@cn.gsq.sdp.core.annotation.Process(
        master = Spark.class,
        handler = ProcessHandler.ALONE,
        groups = {
                @Group(mode = AllIsolateMode.class, name = "WEB"),
                @Group(mode = SCIsolateMode.class, name = "WEB"),
                @Group(mode = MetaIsolateMode.class, name = "WEB"),
                @Group(mode = ZCIsolateMode.class, name = "WEB")
        },
        mark = "history.HistoryServer",
        home = "/spark",
        start = "./sbin/start-history-server.sh",
        stop = "./sbin/stop-history-server.sh",
        description = "spark历史任务查询接口",
        max = 1,
        order = 1)
public class HistoryServer extends AbstractProcess<SdpHost532Impl> {

    @Override
    protected void initProcess() {
        // The service handles are looked up once, while the config objects are fetched again for
        // each host.
        AbstractServe hdfsServe = sdpManager.getServeByName("HDFS");
        AbstractServe yarnServe = sdpManager.getServeByName("YARN");
        AbstractServe hiveServe = sdpManager.getServeByName("Hive");
        // 将 History 节点加入 core-site.xml、hdfs-site.xml 与 yarn-site.xml 的默认分支,并更新HDFS服务与YARN服务的配置
        for (SdpHost532Impl host : getHosts()) {
            AbstractConfig coreSite = sdpManager.getConfigByName("HDFS", "core-site.xml");
            AbstractConfig hdfsSite = sdpManager.getConfigByName("HDFS", "hdfs-site.xml");
            AbstractConfig yarnSite = sdpManager.getConfigByName("YARN", "yarn-site.xml");
            // 将主机加入默认分支
            coreSite.addBranchHostsByDefault(host.getHostname());
            yarnSite.addBranchHostsByDefault(host.getHostname());
            hdfsSite.addBranchHostsByDefault(host.getHostname());
            hdfsServe.updateConfigDefault("core-site.xml", coreSite.getBranchContent("default"));
            hdfsServe.updateConfigDefault("hdfs-site.xml", hdfsSite.getBranchContent("default"));
            yarnServe.updateConfigDefault("yarn-site.xml", yarnSite.getBranchContent("default"));
            // Unlike HDFS and YARN, Hive is optional here, so its site file is touched only when
            // Hive is installed.
            if (hiveServe.isInstalled()) {
                // 依赖服务统一更新配置文件
                AbstractConfig hiveSite = sdpManager.getConfigByName("Hive", "hive-site.xml");
                hiveSite.addBranchHostsByDefault(host.getHostname());
                hiveServe.updateConfigDefault("hive-site.xml", hiveSite.getBranchContent("default"));
            }
        }
        // Only the first host gets the install, since the process is limited to one host.
        SdpHost532Impl historyServer = CollUtil.getFirst(getHosts());
        historyServer.installHistoryServer();
    }

    @Override
    public Integer getPort() {
        // A fixed port is reported here rather than one read from spark.history.ui.port.
        return 18081;
    }

    @Override
    protected void reset() {
        // Undoes initProcess on the same first host that was installed on.
        SdpHost532Impl historyServer = CollUtil.getFirst(getHosts());
        historyServer.uninstallHistoryServer();
    }

}
