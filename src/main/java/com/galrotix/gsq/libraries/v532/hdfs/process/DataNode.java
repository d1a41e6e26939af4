/*
 * Manages the HDFS DataNode process. initProcess and reset set up or remove the data directories
 * named by dfs.datanode.data.dir in hdfs-site.xml, running on the hosts in parallel. EXPAND and
 * SHRINK change the DataNode host set at runtime: they rewrite dfs.hosts, dfs.hosts.exclude and
 * hdfs-site.xml, prepare or stop the affected hosts, update config bindings and the process host
 * list, and then ask the first NameNode host to refresh. Both are synchronized, so on one instance
 * they never overlap.
 */
package com.galrotix.gsq.libraries.v532.hdfs.process;

import cn.gsq.sdp.Respond;
import cn.gsq.sdp.RunLogLevel;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Function;
import cn.gsq.sdp.core.annotation.Group;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.utils.HostUtil;
import com.galrotix.gsq.libraries.v532.AllIsolateMode;
import com.galrotix.gsq.libraries.v532.MetaIsolateMode;
import com.galrotix.gsq.libraries.v532.SCIsolateMode;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.SdpKerbyIFace;
import com.galrotix.gsq.libraries.v532.ZCIsolateMode;
import com.galrotix.gsq.libraries.v532.hdfs.HDFS;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
@cn.gsq.sdp.core.annotation.Process(
    master = HDFS.class,
    handler = ProcessHandler.SLAVE,
    groups = {
        @Group(mode = AllIsolateMode.class, name = "DATA"),
        @Group(mode = SCIsolateMode.class, name = "DATA"),
        @Group(mode = MetaIsolateMode.class, name = "CORE"),
        @Group(mode = ZCIsolateMode.class, name = "COMMON")
    },
    mark = "DataNode",
    home = "/hadoop",
    start = "./bin/hdfs --daemon start datanode",
    stop = "./bin/hdfs --daemon stop datanode",
    dynamic = true,
    description = "HDFS数据节点代理进程",
    depends = Zkfc.class,
    order = 4,
    min = 3)
public class DataNode extends AbstractProcess<SdpHost532Impl> {

  @Autowired SdpKerbyIFace extraIFace;

  @Override
  protected void initProcess() {
    String dirs =
        getServe().getConfigDefaultValueByKey("hdfs-site.xml", "dfs.datanode.data.dir");
    // Installs run concurrently through a parallel stream, so the hosts can finish in any order.
    getHosts().parallelStream().forEach(host -> installDataNode(host, dirs));
  }

  @Override
  public Integer getPort() {
    return 2004;
  }

  @Override
  protected void reset() {
    String dirs =
        getServe().getConfigDefaultValueByKey("hdfs-site.xml", "dfs.datanode.data.dir");
    // collect is the terminal operation that makes the lazy map call uninstallDataNode for each
    // host; the resulting list is discarded.
    getHosts().parallelStream().map(host -> uninstallDataNode(host, dirs)).collect(Collectors.toList());
  }

  @Function(name = "进程扩容", id = "EXPAND")
  public synchronized void extend(List<String> hostnames) {
    logDriver.log(RunLogLevel.INFO, "更新配置文件dfs.hosts.exclude...");
    Map<String, String> dfsExcludeMap =
        getServe().getConfigByName("dfs.hosts.exclude").getDefaultBranchContent();
    // Writes localhost back over any hosts an earlier shorten left in the exclude file.
    dfsExcludeMap.put("content", "localhost");
    getServe().updateConfigDefault("dfs.hosts.exclude", dfsExcludeMap);

    logDriver.log(RunLogLevel.INFO, "更新配置文件hdfs-site.xml...");
    Set<String> dataNodes =
        getServe().getProcessHosts("DataNode").stream()
            .map(AbstractHost::getName)
            .collect(Collectors.toSet());
    // The union with the current DataNode hosts removes duplicates, so re-adding an existing host
    // lists it once; the set has no defined order, so the file's line order may vary.
    dataNodes.addAll(hostnames);
    String dataNodeHosts = StrUtil.join("\n", dataNodes);
    Map<String, String> dfsMap =
        getServe().getConfigByName("dfs.hosts").getDefaultBranchContent();
    dfsMap.put("content", dataNodeHosts);
    Map<String, String> hdfsSiteMap =
        getServe().getConfigByName("hdfs-site.xml").getDefaultBranchContent();
    // Points hdfs-site.xml at the dfs.hosts file under the SDP home; dfsMap itself is pushed only
    // after every new host is prepared.
    hdfsSiteMap.put("dfs.hosts", sdpManager.getHome() + "/hadoop/etc/hadoop/dfs.hosts");
    getServe().updateConfigDefault("hdfs-site.xml", hdfsSiteMap);
    String dirs =
        getServe().getConfigDefaultValueByKey("hdfs-site.xml", "dfs.datanode.data.dir");
    // Prepares each new host in turn: hdfs and HTTP principals, Kerby, keytabs, the serve's
    // package, then the data directories. An exception on one host ends the method before later
    // hosts and before any of the binding or host-list changes below.
    for (String hostname : hostnames) {
      logDriver.log(RunLogLevel.INFO, hostname + "创建机器用户...");
      SdpHost532Impl hostImpl = (SdpHost532Impl) sdpManager.getExpectHostByName(hostname);
      extraIFace.createMachineUser("hdfs", hostname);
      extraIFace.createMachineUser("HTTP", hostname);
      logDriver.log(RunLogLevel.INFO, hostname + "安装kerby...");
      hostImpl.installKerby();
      hostImpl.createKeytab(HostUtil.getHostname(), "hdfs", hostname, "9001");
      hostImpl.createKeytab(HostUtil.getHostname(), "HTTP", hostname, "");
      logDriver.log(RunLogLevel.INFO, hostname + "下载hadoop...");
      hostImpl.downloadPackage(sdpManager.getVersion(), this.getServe().getPkg());
      logDriver.log(RunLogLevel.INFO, hostname + "安装datanode...");
      this.installDataNode(hostImpl, dirs);
    }

    logDriver.log(RunLogLevel.INFO, "更新配置文件dfs.hosts...");
    getServe().updateConfigDefault("dfs.hosts", dfsMap);

    // dfs.hosts and dfs.hosts.exclude stay on the NameNode hosts only
    getServe()
        .getAllConfigs()
        .forEach(
            config -> {
              if (!config.getName().equals("dfs.hosts")
                  && !config.getName().equals("dfs.hosts.exclude")) {
                // Every other config, core-site.xml and hdfs-site.xml among them, gets the new
                // hosts added to its default branch.
                config.addBranchHostsByDefault(hostnames.toArray(new String[0]));
              }
            });
    logDriver.log(RunLogLevel.INFO, "添加进主机列表...");
    // The hosts join the process only after their files and config bindings are in place, so the
    // restart that follows runs with them in the host list.
    this.addHosts(hostnames.toArray(new String[0]));

    logDriver.log(RunLogLevel.INFO, "重启...");
    this.restart();

    ThreadUtil.sleep(5000);

    logDriver.log(RunLogLevel.INFO, "refreshNameNode...");

    // The refresh goes to the first NameNode host only; get(0) throws if the serve has no NameNode
    // hosts.
    SdpHost532Impl nameNode =
        (SdpHost532Impl) getServe().getProcessHosts("NameNode").get(0);
    nameNode.refreshNameNode();
    logDriver.log(RunLogLevel.INFO, "扩容结束");
  }

  @Function(name = "进程缩容", id = "SHRINK")
  public synchronized void shorten(List<String> hostnames) {
    Map<String, String> dfsExcludeMap =
        getServe().getConfigByName("dfs.hosts.exclude").getDefaultBranchContent();
    // Each host being removed goes on its own line of the exclude file.
    dfsExcludeMap.put("content", String.join("\n", hostnames));

    Map<String, String> hdfsSiteMap =
        getServe().getConfigByName("hdfs-site.xml").getDefaultBranchContent();
    // Points hdfs-site.xml at the exclude file under the SDP home before both configs are pushed.
    hdfsSiteMap.put("dfs.hosts.exclude", sdpManager.getHome() + "/hadoop/etc/hadoop/dfs.hosts.exclude");

    logDriver.log(RunLogLevel.INFO, "更新配置文件hdfs-site.xml...");
    getServe().updateConfigDefault("hdfs-site.xml", hdfsSiteMap);

    logDriver.log(RunLogLevel.INFO, "更新配置文件dfs.hosts.exclude...");
    getServe().updateConfigDefault("dfs.hosts.exclude", dfsExcludeMap);

    logDriver.log(RunLogLevel.INFO, "删除配置文件...");
    // Unlike extend, this unbinds the hosts from every config, including dfs.hosts and
    // dfs.hosts.exclude.
    getServe().getAllConfigs().forEach(config -> config.delBranchHostsByDefault(hostnames.toArray(new String[0])));

    for (String hostname : hostnames) {
      logDriver.log(RunLogLevel.INFO, hostname + "停止进程...");
      SdpHost532Impl hostImpl = (SdpHost532Impl) sdpManager.getExpectHostByName(hostname);
      // Stops the DataNode on each removed host, one at a time, before the hosts leave the process
      // list.
      hostImpl.stopProcess(this);
    }

    logDriver.log(RunLogLevel.INFO, "从主机列表中剔除...");
    this.deleteHosts(hostnames.toArray(new String[0]));

    ThreadUtil.sleep(1000);

    logDriver.log(RunLogLevel.INFO, "updateDfsHosts...");
    // Runs after deleteHosts, so dfs.hosts is rebuilt from the host list as that call left it.
    updateDfsHosts();
    logDriver.log(RunLogLevel.INFO, "refreshNameNode...");

    SdpHost532Impl nameNode =
        (SdpHost532Impl) getServe().getProcessHosts("NameNode").get(0);
    nameNode.refreshNameNode();
    logDriver.log(RunLogLevel.INFO, "重启中...");
    // Unlike extend, which restarts only this process, shorten restarts the whole serve after the
    // refresh.
    getServe().restart();
    logDriver.log(RunLogLevel.INFO, "缩容结束");
  }

  // For example, "/d1,/d2" reaches the host as "/d1 /d2".
  private void installDataNode(SdpHost532Impl host, String dirs) {
    // the comma-separated data dirs are passed on space-separated
    host.installDataNode(StrUtil.replace(dirs, ",", " "));
  }

  // Returns Respond.success() whatever the host call does, unless that call throws.
  private Respond uninstallDataNode(SdpHost532Impl host, String dirs) {
    Respond respond = Respond.success();
    host.uninstallDataNode(dirs);
    return respond;
  }

  // Rewrites the dfs.hosts content from the DataNode hosts currently registered with the serve,
  // one per line in set order.
  private void updateDfsHosts() {
    Set<String> dataNodes =
        getServe().getProcessHosts("DataNode").stream()
            .map(AbstractHost::getName)
            .collect(Collectors.toSet());
    String dataNodeHosts = StrUtil.join("\n", dataNodes);
    Map<String, String> dfsMap =
        getServe().getConfigByName("dfs.hosts").getDefaultBranchContent();
    dfsMap.put("content", dataNodeHosts);
    getServe().updateConfigDefault("dfs.hosts", dfsMap);
  }

  @Override
  protected String getLogFilePath() {
    return getHome() + "/logs";
  }

  @Override
  protected String getLogFileName(String hostname) {
    return "hadoop-hdfs-datanode-" + hostname + ".log";
  }
}
