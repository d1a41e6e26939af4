/*
 * Manages the YARN NodeManager process on worker hosts. It installs NodeManager on every assigned
 * host, removes it on reset, and brings one added host up through extend. Each of these paths
 * reads yarn.nodemanager.local-dirs and yarn.nodemanager.log-dirs from the default branch of the
 * service's yarn-site.xml config, so those keys need values before any of them runs.
 */
package com.galrotix.gsq.libraries.v531.yarn.process;

import cn.gsq.sdp.Resource;
import cn.gsq.sdp.RunLogLevel;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.yarn.YARN;

import lombok.extern.slf4j.Slf4j;

/**
 * ClassName: NodeManager
 **/
@Slf4j
@Process(
        master = YARN.class,
        handler = ProcessHandler.SLAVE,
        groups = {@Group(mode = SCIsolateMode.class, name = "TASK")},
        mark = "NodeManager",
        home = "/hadoop",
        start = "./bin/yarn --daemon start nodemanager",
        stop = "./bin/yarn --daemon stop nodemanager",
        dynamic = true,
        description = "YARN资源调度器从节点代理进程",
        depends = {ResourceManager.class},
        order = 2,
        min = 3
)
public class NodeManager extends AbstractProcess<SdpHost531Impl> {

    @Override
    protected void initProcess() {
        AbstractConfig config = getServe().getConfigByName("yarn-site.xml");
        String localDirs = config.getDefaultBranchContent().get("yarn.nodemanager.local-dirs");
        String logDirs = config.getDefaultBranchContent().get("yarn.nodemanager.log-dirs");

        // Hosts are handled through a parallel stream, so installNodeManager can run concurrently
        // for different hosts.
        getHosts().parallelStream().forEach(host -> host.installNodeManager(localDirs, logDirs));
    }

    @Override
    public Integer getPort() {
        // A fixed NodeManager port that is not read from yarn-site.xml.
        return 8042;
    }

    @Override
    protected void reset() {
        AbstractConfig config = getServe().getConfigByName("yarn-site.xml");
        String localDirs = config.getDefaultBranchContent().get("yarn.nodemanager.local-dirs");
        String logDirs = config.getDefaultBranchContent().get("yarn.nodemanager.log-dirs");

        // Reads the same two directory keys again at reset time, so removal uses whatever values
        // the config holds at that moment.
        getHosts().parallelStream().forEach(host -> host.uninstallNodeManager(localDirs, logDirs));
    }

    @Override
    public boolean isExistExtend() {
        // Always returns true, which pairs with the extend override below.
        return true;
    }

    @Override
    protected void extend(AbstractHost abstractHost) {
        AbstractServe serve = getServe();
        // The Kerberos admin host is the name of the first Kadmin host.
        String kadmin = CollUtil.getFirst(sdpManager.getProcessByName("Kadmin").getHosts()).getName();

        // Looks the host up again by hostname, because extend receives the abstract host type
        // while the install methods are on SdpHost531Impl.
        SdpHost531Impl hostImpl = (SdpHost531Impl) sdpManager.getExpectHostByName(abstractHost.getHostname());

        // Downloads the kerberos resource for the platform version to the kerberos folder under
        // the platform home on the new host, before the Kerberos client is installed.
        resourceDriver.download(new Resource(sdpManager.getVersion(), "kerberos", abstractHost.getHostname(), sdpManager.getHome() + "/kerberos"));
        hostImpl.installKerberosClient(kadmin);

        // Creates the yarn LDAP user, passing 9002, before the NodeManager install below.
        hostImpl.createLDAPUser("yarn", 9002);

        logDriver.log(RunLogLevel.INFO, "安装nodeManager...");

        AbstractConfig config = serve.getConfigByName("yarn-site.xml");
        String localDirs = config.getDefaultBranchContent().get("yarn.nodemanager.local-dirs");
        String logDirs = config.getDefaultBranchContent().get("yarn.nodemanager.log-dirs");

        hostImpl.installNodeManager(localDirs, logDirs);
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // For host n1 the log file is hadoop-yarn-nodemanager-n1.log, under the logs folder of the
        // home directory.
        return "hadoop-yarn-nodemanager-" + hostname + ".log";
    }
}
