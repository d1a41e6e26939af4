/*
 * Manages the HDFS DataNode daemon on its hosts. It installs or removes the data directories on
 * every host in parallel, and it adds or removes DataNode hosts at run time. Scaling out clears
 * the exclude list and builds the dfs.hosts include list from current plus new hosts. It prepares
 * each new host, extends the other configs to those hosts, restarts, and then asks the first
 * NameNode host to refresh. Scaling in lists the leaving hosts in dfs.hosts.exclude and stops
 * them, rebuilds dfs.hosts, and restarts the whole service, starting JournalNode, NameNode and
 * Zkfc first.
 */
package com.galrotix.gsq.libraries.v530.hdfs.process;

import cn.gsq.sdp.Respond;
import cn.gsq.sdp.RunLogLevel;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Function;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.v530.SCIsolateMode;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.hdfs.HDFS;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Process(
        master = HDFS.class,
        handler = ProcessHandler.SLAVE,
        groups = @Group(mode = SCIsolateMode.class, name = "DATA"),
        mark = "DataNode",
        home = "/hadoop",
        start = "./bin/hdfs --daemon start datanode",
        stop = "./bin/hdfs --daemon stop datanode",
        dynamic = true,
        description = "HDFS数据节点代理进程",
        depends = Zkfc.class,
        order = 4,
        min = 3
)
@Slf4j
public class DataNode extends AbstractProcess<SdpHost530Impl> {
    /**
     * Reads the default dfs.datanode.data.dir once and installs on all hosts concurrently; an
     * exception from any host propagates out of forEach to the caller.
     */
    @Override
    protected void initProcess() {
        String dirs = getServe().getConfigDefaultValueByKey("hdfs-site.xml", "dfs.datanode.data.dir");
        getHosts().parallelStream().forEach(host -> installDataNode(host, dirs));
    }

    @Override
    public Integer getPort() {
        return 2004;
    }

    /**
     * collect() is what forces the lazy parallel stream to run uninstall on every host; the
     * comma-separated directory value is passed as read.
     */
    @Override
    protected void reset() {
        String dirs = getServe().getConfigDefaultValueByKey("hdfs-site.xml", "dfs.datanode.data.dir");
        getHosts().parallelStream().map(host -> uninstallDataNode(host, dirs)).collect(Collectors.toList());
    }

    /**
     * Acts only when the process is dynamic, which this class's annotation sets; the synchronized
     * modifier keeps one resize on this instance at a time, including against shorten.
     */
    @Function(name = "进程扩容", id = "EXPAND")
    public synchronized void extend(List<String> hostnames) {
        if (isDynamic()) {
            String[] array = hostnames.toArray(new String[0]);
            expandServer(array);
        }
    }

    /**
     * Same guard and lock as extend, so an expand and a shrink never interleave on this instance.
     */
    @Function(name = "进程缩容", id = "SHRINK")
    public synchronized void shorten(List<String> hostnames) {
        if (isDynamic()) {
            String[] array = hostnames.toArray(new String[0]);
            shrinkServer(array);
        }
    }

    /**
     * Comma-separated directories become space-separated before the host installs them, e.g.
     * "/d1,/d2" becomes "/d1 /d2".
     */
    private void installDataNode(SdpHost530Impl host, String dirs) {
        host.installDataNode(StrUtil.replace(dirs, ",", " "));
    }

    /**
     * Always returns success; a failure can only surface as an exception thrown by the host call.
     */
    private Respond uninstallDataNode(SdpHost530Impl host, String dirs) {
        Respond respond = Respond.success();
        host.uninstallDataNode(dirs);
        return respond;
    }

    private void expandServer(String[] hosts) {
        logDriver.log(RunLogLevel.INFO, "更新配置文件dfs.hosts.exclude...");
        Map<String, String> dfsExcludeMap = getServe().getConfigByName("dfs.hosts.exclude").getDefaultBranchContent();
        // Overwrites the exclude file with only localhost, so hosts excluded by an earlier shrink
        // are no longer excluded.
        dfsExcludeMap.put("content", "localhost");
        getServe().updateConfigDefault("dfs.hosts.exclude", dfsExcludeMap);
        logDriver.log(RunLogLevel.INFO, "更新配置文件hdfs-site.xml...");
        // Union of existing DataNode hosts and the requested ones; being a set, duplicates
        // collapse. E.g. existing {a, b} plus [b, c] gives three lines a, b, c, in set iteration
        // order.
        Set<String> dataNodes = getServe().getProcessHosts("DataNode").stream().map(AbstractHost::getName).collect(Collectors.toSet());
        dataNodes.addAll(Arrays.asList(hosts));
        String dataNodeHosts = StrUtil.join("\n", dataNodes);
        Map<String, String> dfsMap = getServe().getConfigByName("dfs.hosts").getDefaultBranchContent();
        dfsMap.put("content", dataNodeHosts);
        Map<String, String> hdfsSiteMap = getServe().getConfigByName("hdfs-site.xml").getDefaultBranchContent();
        // Points HDFS at the include file under the manager's home; dfsMap is built here but saved
        // only after all new hosts are installed.
        hdfsSiteMap.put("dfs.hosts", sdpManager.getHome() + "/hadoop/etc/hadoop/dfs.hosts");
        getServe().updateConfigDefault("hdfs-site.xml", hdfsSiteMap);
        String dirs = getServe().getConfigDefaultValueByKey("hdfs-site.xml", "dfs.datanode.data.dir");
        for (String hostname : hosts) {
            SdpHost530Impl hostImpl = (SdpHost530Impl) sdpManager.getExpectHostByName(hostname);
            logDriver.log(RunLogLevel.INFO, hostname + "创建hdfs用户...");
            hostImpl.createUser("hdfs", 9001);
            logDriver.log(RunLogLevel.INFO, hostname + "下载hadoop...");
            hostImpl.downloadPackage(sdpManager.getVersion(), getServe().getPkg());
            logDriver.log(RunLogLevel.INFO, hostname + "安装datanode...");
            installDataNode(hostImpl, dirs);
        }
        logDriver.log(RunLogLevel.INFO, "更新配置文件dfs.hosts...");
        getServe().updateConfigDefault("dfs.hosts", dfsMap);
        // Every config except the two host-list files gets its default branch extended to the new
        // hosts.
        getServe().getAllConfigs().forEach(config -> {
            if (!config.getName().equals("dfs.hosts") && !config.getName().equals("dfs.hosts.exclude")) {
                config.addBranchHostsByDefault(hosts);
            }
        });
        // The new hosts are registered with this process before restart() is called.
        addHosts(hosts);
        logDriver.log(RunLogLevel.INFO, "重启...");
        restart();
        // Fixed 5 s pause before the refresh; get(0) requires at least one NameNode host, or it
        // throws.
        ThreadUtil.sleep(5000);
        logDriver.log(RunLogLevel.INFO, "refreshNameNode...");
        SdpHost530Impl nameNode = (SdpHost530Impl) getServe().getProcessHosts("NameNode").get(0);
        nameNode.refreshNameNode();
        logDriver.log(RunLogLevel.INFO, "扩容结束");
    }

    private void shrinkServer(String[] hosts) {
        Map<String, String> dfsExcludeMap = getServe().getConfigByName("dfs.hosts.exclude").getDefaultBranchContent();
        // Exclude content is exactly the leaving hosts, one per line, e.g. [d4, d5] gives
        // "d4\nd5".
        dfsExcludeMap.put("content", String.join("\n", hosts));
        Map<String, String> hdfsSiteMap = getServe().getConfigByName("hdfs-site.xml").getDefaultBranchContent();
        hdfsSiteMap.put("dfs.hosts.exclude", sdpManager.getHome() + "/hadoop/etc/hadoop/dfs.hosts.exclude");
        logDriver.log(RunLogLevel.INFO, "更新配置文件hdfs-site.xml...");
        getServe().updateConfigDefault("hdfs-site.xml", hdfsSiteMap);
        logDriver.log(RunLogLevel.INFO, "更新配置文件dfs.hosts.exclude...");
        getServe().updateConfigDefault("dfs.hosts.exclude", dfsExcludeMap);
        // Unlike expand, this removes the leaving hosts from every config, including both
        // host-list files.
        getServe().getAllConfigs().forEach(config -> config.delBranchHostsByDefault(hosts));
        for (String hostname : hosts) {
            logDriver.log(RunLogLevel.INFO, hostname + "停止进程...");
            SdpHost530Impl hostImpl = (SdpHost530Impl) sdpManager.getExpectHostByName(hostname);
            hostImpl.stopProcess(this);
        }
        // deleteHosts must come before updateDfsHosts, because the include list is rebuilt from
        // this process's current hosts; in the other order the leaving hosts would stay listed.
        deleteHosts(hosts);
        ThreadUtil.sleep(1000);
        updateDfsHosts();
        // Stops the whole service, then starts JournalNode, waits 15 s, and starts NameNode and
        // then Zkfc, before the refresh and a final full restart.
        getServe().stop();
        ThreadUtil.sleep(1000);
        getServe().getProcessByName("JournalNode").start();
        ThreadUtil.sleep(15000);
        getServe().getProcessByName("NameNode").start();
        getServe().getProcessByName("Zkfc").start();
        SdpHost530Impl nameNode = (SdpHost530Impl) getServe().getProcessHosts("NameNode").get(0);
        logDriver.log(RunLogLevel.INFO, "refreshNameNode...");
        nameNode.refreshNameNode();
        logDriver.log(RunLogLevel.INFO, "重启中...");
        getServe().restart();
        logDriver.log(RunLogLevel.INFO, "缩容结束");
    }

    /**
     * Rebuilds dfs.hosts from the hosts currently assigned to DataNode, one name per line.
     */
    private void updateDfsHosts() {
        Set<String> dataNodes = getServe().getProcessHosts("DataNode").stream().map(AbstractHost::getName).collect(Collectors.toSet());
        String dataNodeHosts = StrUtil.join("\n", dataNodes);
        Map<String, String> dfsMap = getServe().getConfigByName("dfs.hosts").getDefaultBranchContent();
        dfsMap.put("content", dataNodeHosts);
        getServe().updateConfigDefault("dfs.hosts", dfsMap);
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    /**
     * E.g. host dn1 gives hadoop-hdfs-datanode-dn1.log, read from the home's logs directory.
     */
    @Override
    protected String getLogFileName(String hostname) {
        return "hadoop-hdfs-datanode-" + hostname + ".log";
    }
}
