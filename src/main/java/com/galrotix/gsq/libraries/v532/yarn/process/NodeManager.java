/*
 * Runs YARN's NodeManager worker process. Installing on all hosts, resetting them and adding one
 * host all read yarn.nodemanager.local-dirs and log-dirs from the default branch of yarn-site.xml
 * and pass them to SdpHost532Impl. The directories therefore follow whatever that config holds at
 * the moment of the call. initProcess and reset work on every assigned host in parallel. extend
 * handles one added host: it first sets up yarn and HTTP machine users, kerby and keytabs, and
 * only then installs.
 */
package com.galrotix.gsq.libraries.v532.yarn.process;

import cn.gsq.sdp.RunLogLevel;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.utils.HostUtil;
import com.galrotix.gsq.libraries.v532.AllIsolateMode;
import com.galrotix.gsq.libraries.v532.MetaIsolateMode;
import com.galrotix.gsq.libraries.v532.SCIsolateMode;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.SdpKerbyIFace;
import com.galrotix.gsq.libraries.v532.ZCIsolateMode;
import com.galrotix.gsq.libraries.v532.yarn.YARN;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

@Process(master = YARN.class, handler = ProcessHandler.SLAVE
        , groups = {
        @Group(mode = AllIsolateMode.class, name = "TASK"),
        @Group(mode = SCIsolateMode.class, name = "WORK"),
        @Group(mode = MetaIsolateMode.class, name = "CORE"),
        @Group(mode = ZCIsolateMode.class, name = "COMMON")
}
        , mark = "NodeManager"
        , home = "/hadoop"
        , start = "./bin/yarn --daemon start nodemanager"
        , stop = "./bin/yarn --daemon stop nodemanager"
        , dynamic = true
        , description = "YARN资源调度器从节点代理进程"
        , depends = ResourceManager.class
        , order = 2
        , min = 3)
@Slf4j
public class NodeManager extends AbstractProcess<SdpHost532Impl> {
    // Spring injects this; it is used only in extend to create machine users.
    @Autowired
    SdpKerbyIFace extraIFace;

    @Override
    protected void initProcess() {
        // Reading the dirs once before the loop gives every host the same two values.
        AbstractConfig config = getServe().getConfigByName("yarn-site.xml");

        String localDirs = config.getDefaultBranchContent().get("yarn.nodemanager.local-dirs");
        String logDirs = config.getDefaultBranchContent().get("yarn.nodemanager.log-dirs");

        // parallelStream installs hosts at the same time in no fixed order, and an exception from
        // one host's install comes out of forEach.
        getHosts().parallelStream().forEach(host -> {
            host.installNodeManager(localDirs, logDirs);
        });
    }

    @Override
    public Integer getPort() {
        // Port 8042 is the NodeManager's own port.
        return 8042;
    }

    @Override
    protected void reset() {
        // Using the same yarn-site.xml keys as initProcess means uninstall removes the paths
        // install used, as long as the config has not changed between the two calls.
        AbstractConfig config = getServe().getConfigByName("yarn-site.xml");

        String localDirs = config.getDefaultBranchContent().get("yarn.nodemanager.local-dirs");
        String logDirs = config.getDefaultBranchContent().get("yarn.nodemanager.log-dirs");

        getHosts().parallelStream().forEach(host -> {
            host.uninstallNodeManager(localDirs, logDirs);
        });
    }

    @Override
    protected void extend(AbstractHost abstractHost) {
        AbstractServe serve = getServe();
        // The host is looked up again by hostname through sdpManager and cast to SdpHost532Impl,
        // which is needed to reach installKerby, createKeytab and installNodeManager.
        SdpHost532Impl hostImpl = (SdpHost532Impl) sdpManager.getExpectHostByName(abstractHost.getHostname());

        logDriver.log(RunLogLevel.INFO, "创建机器用户...");
        // The users are created before the keytabs below are written for them, and both happen
        // before the NodeManager install.
        extraIFace.createMachineUser("yarn", abstractHost.getHostname());
        extraIFace.createMachineUser("HTTP", abstractHost.getHostname());

        logDriver.log(RunLogLevel.INFO, "安装kerby...");
        hostImpl.installKerby();
        // The first argument is HostUtil.getHostname(), not the new host's name. The yarn keytab
        // passes "9002", while the HTTP keytab passes an empty string.
        hostImpl.createKeytab(HostUtil.getHostname(), "yarn", abstractHost.getHostname(), "9002");
        hostImpl.createKeytab(HostUtil.getHostname(), "HTTP", abstractHost.getHostname(), "");

        logDriver.log(RunLogLevel.INFO, "安装nodeManager...");
        AbstractConfig config = serve.getConfigByName("yarn-site.xml");

        String localDirs = config.getDefaultBranchContent().get("yarn.nodemanager.local-dirs");
        String logDirs = config.getDefaultBranchContent().get("yarn.nodemanager.log-dirs");

        hostImpl.installNodeManager(localDirs, logDirs);
    }

    @Override
    protected String getLogFilePath() {
        // With getLogFileName this gives getHome()/logs/hadoop-yarn-nodemanager-<hostname>.log.
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        return "hadoop-yarn-nodemanager-" + hostname + ".log";
    }
}
