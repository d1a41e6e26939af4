/*
 * Manages the HDFS DataNode process. Install and reset prepare or remove the data directories on
 * every DataNode host. The two exposed functions grow or shrink the DataNode set at runtime, and
 * being synchronized they never interleave on one instance. Expand clears the exclude list,
 * prepares each new host, adds it to the shared configs, restarts and refreshes the first
 * NameNode. Shrink writes the exclude list, removes the hosts from configs and the process,
 * regenerates dfs.hosts, refreshes the NameNode and restarts the whole serve.
 */
package com.galrotix.gsq.libraries.v531.hdfs.process;

import cn.gsq.sdp.Resource;
import cn.gsq.sdp.Respond;
import cn.gsq.sdp.RunLogLevel;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Function;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.hdfs.HDFS;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 *
 *
 * 软件进程
 */
@Slf4j
@Process(
        master = HDFS.class,
        handler = ProcessHandler.SLAVE,
        groups = @Group(mode = SCIsolateMode.class, name = "DATA"),
        mark = "DataNode",
        dynamic = true,
        depends = Zkfc.class,
        order = 4,
        min = 3,
        home = "/hadoop",
        start = "./bin/hdfs --daemon start datanode",
        stop = "./bin/hdfs --daemon stop datanode",
        description = "HDFS数据节点代理进程")
public class DataNode extends AbstractProcess<SdpHost531Impl> {

    @Override
    protected void initProcess() {
        // The comma-separated data dirs are read once from hdfs-site.xml and shared by all the
        // parallel installs.
        String dirs = getServe().getConfigDefaultValueByKey("hdfs-site.xml", "dfs.datanode.data.dir");
        // Hosts are installed concurrently, and an exception from any one host propagates out of
        // forEach.
        getHosts().parallelStream().forEach(host -> installDataNode(host, dirs));
    }

    @Override
    public Integer getPort() {
        return 2004;
    }

    @Override
    protected void reset() {
        String dirs = getServe().getConfigDefaultValueByKey("hdfs-site.xml", "dfs.datanode.data.dir");
        // map followed by collect forces every uninstall to run; the collected responses are
        // discarded.
        getHosts().parallelStream().map(host -> uninstallDataNode(host, dirs)).collect(Collectors.toList());
    }

    private void installDataNode(SdpHost531Impl host, String dirs) {
        // Commas become spaces, so "/d1,/d2" becomes "/d1 /d2". uninstallDataNode passes the comma
        // form unchanged.
        host.installDataNode(StrUtil.replace(dirs, ",", " "));
    }

    private Respond uninstallDataNode(SdpHost531Impl host, String dirs) {
        Respond respond = Respond.success();
        host.uninstallDataNode(dirs);
        return respond;
    }

    @Function(name = "进程扩容", id = "EXPAND")
    public synchronized void extend(List<String> hostnames) {

        // 进程扩容，原有主机需要更新dfs.hosts和dfs.hosts.exclude
        // 更新dfs.hosts.exclude
        Map<String, String> dfsExcludeMap = getServe().getConfigByName("dfs.hosts.exclude").getDefaultBranchContent();
        // Expansion first resets the exclude list to the localhost placeholder and pushes it to
        // the existing hosts.
        dfsExcludeMap.put("content", "localhost");

        // 原有主机更新dfs.hosts和dfs.hosts.exclude
        getServe().updateConfigDefault("dfs.hosts.exclude", dfsExcludeMap);
        // 更新dfs.hosts
        Set<String> dataNodes = getServe().getProcessHosts("DataNode").stream().map(AbstractHost::getName).collect(Collectors.toSet());
        // New names are merged into the current DataNode names, and the set drops duplicates. This
        // content is only pushed after all new hosts are installed.
        dataNodes.addAll(hostnames);
        String dataNodeHosts = StrUtil.join("\n", dataNodes);
        Map<String, String> dfsMap = getServe().getConfigByName("dfs.hosts").getDefaultBranchContent();
        dfsMap.put("content", dataNodeHosts);

        Map<String, String> hdfsSiteMap = getServe().getConfigByName("hdfs-site.xml").getDefaultBranchContent();
        // Points dfs.hosts at the include file under the SDP home; a home of /opt gives
        // /opt/hadoop/etc/hadoop/dfs.hosts.
        hdfsSiteMap.put("dfs.hosts", sdpManager.getHome() + "/hadoop/etc/hadoop/dfs.hosts");
        getServe().updateConfigDefault("hdfs-site.xml", hdfsSiteMap);

        // kerberos认证hdfs
        String dirs = getServe().getConfigDefaultValueByKey("hdfs-site.xml", "dfs.datanode.data.dir");
        // Each new host becomes a Kerberos client of the first Kadmin host, as Kadmin does for every
        // other host at install.
        String kadmin = CollUtil.getFirst(sdpManager.getProcessByName("Kadmin").getHosts()).getName();
        // Each new host runs these steps in order: the hadoop package, the kerberos package, the
        // Kerberos client install, the hdfs LDAP user with id 9001, and the DataNode install. A
        // failure stops the loop before dfs.hosts is published.
        for (String hostname : hostnames) {
            SdpHost531Impl hostImpl = (SdpHost531Impl) sdpManager.getExpectHostByName(hostname);
            logDriver.log(RunLogLevel.INFO, hostname + "下载hadoop...");
            hostImpl.downloadPackage(sdpManager.getVersion(), getServe().getPkg());
            // 下载安装认证包
            resourceDriver.download(new Resource(sdpManager.getVersion(), "kerberos", hostname, sdpManager.getHome() + "/kerberos"));
            hostImpl.installKerberosClient(kadmin);
            hostImpl.createLDAPUser("hdfs", 9001);
            // 安装datanode
            installDataNode(hostImpl, dirs);
        }

        // 统一更新dfs.hosts
        getServe().updateConfigDefault("dfs.hosts", dfsMap);

        // 新增主机纳入所有配置文件管理
        getServe().getAllConfigs().forEach(config -> {
            // The include and exclude files stay on the NameNode hosts only, while every other
            // config gains the new hosts.
            if (!config.getName().equals("dfs.hosts") && !config.getName().equals("dfs.hosts.exclude")) {
                config.addBranchHostsByDefault(hostnames.toArray(new String[0]));
            }
        });
        // The hosts join the process only after the configs cover them and before the restart.
        addHosts(hostnames.toArray(new String[0]));
        // 全部重启一遍
        restart();

        // After a 5 s pause, the first NameNode host is asked to refresh its node lists.
        ThreadUtil.sleep(5 * 1000);
        SdpHost531Impl nameNode = (SdpHost531Impl) getServe().getProcessHosts("NameNode").get(0);
        nameNode.refreshNameNode();
    }

    @Function(name = "进程缩容", id = "SHRINK")
    public synchronized void shorten(List<String> hostnames) {

        // 进程缩容，原有主机需要更新dfs.hosts和dfs.hosts.exclude
        // 更新dfs.hosts.exclude
        Map<String, String> dfsExcludeMap = getServe().getConfigByName("dfs.hosts.exclude").getDefaultBranchContent();
        // The exclude content is exactly the hosts being removed, one per line.
        dfsExcludeMap.put("content", String.join("\n", hostnames));

        // 原有主机更新dfs.hosts和dfs.hosts.exclude
        Map<String, String> hdfsSiteMap = getServe().getConfigByName("hdfs-site.xml").getDefaultBranchContent();
        // Sets the exclude file path under the SDP home. hdfs-site.xml is pushed first, then the
        // new exclude content.
        hdfsSiteMap.put("dfs.hosts.exclude", sdpManager.getHome() + "/hadoop/etc/hadoop/dfs.hosts.exclude");
        getServe().updateConfigDefault("hdfs-site.xml", hdfsSiteMap);
        getServe().updateConfigDefault("dfs.hosts.exclude", dfsExcludeMap);

        // 待删除主机移出所有配置文件管理
        getServe().getAllConfigs().forEach(config -> config.delBranchHostsByDefault(hostnames.toArray(new String[0])));

        // Each removed host's DataNode is stopped one by one before the hosts are dropped from the
        // process.
        for (String hostname : hostnames) {
            SdpHost531Impl hostImpl = (SdpHost531Impl) sdpManager.getExpectHostByName(hostname);
            hostImpl.stopProcess(this);
        }
        deleteHosts(hostnames.toArray(new String[0]));

        // A one-second pause comes before updateDfsHosts reads the reduced host list.
        ThreadUtil.sleep(1000);

        // 更新dfs.hosts
        updateDfsHosts();

        // The refresh runs on the first NameNode host, and only then does the whole serve restart.
        SdpHost531Impl nameNode = (SdpHost531Impl) getServe().getProcessHosts("NameNode").get(0);
        nameNode.refreshNameNode();
        getServe().restart();
    }

    /**
     * 更新dfs.hosts
     */
    private void updateDfsHosts() {
        // Rebuilds the include list from the process's current hosts, so it must run after
        // deleteHosts to leave the removed names out.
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

    @Override
    protected String getLogFileName(String hostname) {
        // Hostname a gives hadoop-hdfs-datanode-a.log inside getHome() + "/logs".
        return "hadoop-hdfs-datanode-" + hostname + ".log";
    }
}
