/*
 * Defines the YARN worker-node process, whose install and reset steps both read the NodeManager
 * local and log directories from the default branch of yarn-site.xml and pass them to each host.
 * initProcess installs on every assigned host and reset uninstalls the same way. extend prepares
 * one newly added host by creating the yarn user and then installing. The remaining methods give
 * the framework the web port and the daemon's log file location.
 */
package com.galrotix.gsq.libraries.v530.yarn.process;

import cn.gsq.sdp.RunLogLevel;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v530.SCIsolateMode;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.yarn.YARN;

import lombok.extern.slf4j.Slf4j;

/**
 * 功能描述：<br>
 * YARN资源调度器从节点代理进程
 */
@Process(
        master = YARN.class,
        handler = ProcessHandler.SLAVE,
        mark = "NodeManager",
        groups = @Group(name = "TASK", mode = SCIsolateMode.class),
        home = "/hadoop",
        start = "./bin/yarn --daemon start nodemanager",
        stop = "./bin/yarn --daemon stop nodemanager",
        depends = ResourceManager.class,
        description = "YARN资源调度器从节点代理进程",
        dynamic = true,
        min = 3,
        order = 2
)
@Slf4j
public class NodeManager extends AbstractProcess<SdpHost530Impl> {

    /**
     * 初始化节点组件
     */
    protected void initProcess() {
        // Both directory values are read once from the default branch and shared by every host's
        // call; a missing key yields null, which is passed on unchanged.
        AbstractConfig config = getServe().getConfigByName("yarn-site.xml");
        String localDirs = config.getDefaultBranchContent().get("yarn.nodemanager.local-dirs");
        String logDirs = config.getDefaultBranchContent().get("yarn.nodemanager.log-dirs");
        // parallelStream runs the per-host installs concurrently, so hosts may finish in any order
        // and installNodeManager calls can overlap.
        this.getHosts().parallelStream().forEach(host -> host.installNodeManager(localDirs, logDirs));
    }

    @Override
    public Integer getPort() {
        return 8042;
    }

    /**
     * 重置节点
     */
    protected void reset() {
        AbstractConfig config = getServe().getConfigByName("yarn-site.xml");
        String localDirs = config.getDefaultBranchContent().get("yarn.nodemanager.local-dirs");
        String logDirs = config.getDefaultBranchContent().get("yarn.nodemanager.log-dirs");
        // Uses the same keys as initProcess, so uninstall receives the same directory values that
        // installation was given.
        this.getHosts().parallelStream().forEach(host -> host.uninstallNodeManager(localDirs, logDirs));
    }

    protected void extend(AbstractHost abstractHost) {
        AbstractServe serve = this.getServe();
        // The host is fetched from sdpManager by hostname instead of casting the argument, so the
        // call runs on the SdpHost530Impl instance the manager holds.
        SdpHost530Impl hostImpl = (SdpHost530Impl) sdpManager.getExpectHostByName(abstractHost.getHostname());

        logDriver.log(RunLogLevel.INFO, "创建yarn用户...");
        // The yarn user is created before the install step below runs on this host.
        hostImpl.createUser("yarn", 9002);

        // 安装nodeManager
        AbstractConfig config = serve.getConfigByName("yarn-site.xml");
        String localDirs = config.getDefaultBranchContent().get("yarn.nodemanager.local-dirs");
        String logDirs = config.getDefaultBranchContent().get("yarn.nodemanager.log-dirs");
        logDriver.log(RunLogLevel.INFO, "安装nodeManager...");
        hostImpl.installNodeManager(localDirs, logDirs);
    }

    protected String getLogFilePath() {
        return this.getHome() + "/logs";
    }

    protected String getLogFileName(String hostname) {
        // For hostname "node1" this gives "hadoop-yarn-nodemanager-node1.log", found under
        // getHome() + "/logs".
        return "hadoop-yarn-nodemanager-" + hostname + ".log";
    }
}
