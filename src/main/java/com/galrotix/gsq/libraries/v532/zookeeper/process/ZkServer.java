/*
 * Drives the ZooKeeper server process through install, uninstall, scale-out and scale-in. Each
 * operation keeps the server.N entries in zoo.cfg aligned with the id passed to installZkServer on
 * each host. Scale-out installs the new hosts, extends every config's host list, starts the new
 * servers, restarts the old ones one by one, and then restarts installed HDFS, YARN and HBase.
 * Scale-in stops installed dependent services and ZooKeeper, renumbers the remaining hosts, and
 * restarts ZooKeeper. It then rewrites each dependent service's quorum setting and starts that
 * service.
 */
package com.galrotix.gsq.libraries.v532.zookeeper.process;

import cn.gsq.sdp.RunLogLevel;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Function;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.exception.ScriptRunningException;
import com.galrotix.gsq.libraries.utils.HostUtil;
import com.galrotix.gsq.libraries.v532.AllIsolateMode;
import com.galrotix.gsq.libraries.v532.MetaIsolateMode;
import com.galrotix.gsq.libraries.v532.SCIsolateMode;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.SdpKerbyIFace;
import com.galrotix.gsq.libraries.v532.ZCIsolateMode;
import com.galrotix.gsq.libraries.v532.zookeeper.Zookeeper;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
@Process(master = Zookeeper.class, handler = ProcessHandler.ELECTION,
         groups = { @Group(mode = AllIsolateMode.class, name = "META"),
                 @Group(mode = SCIsolateMode.class, name = "META"),
                 @Group(mode = MetaIsolateMode.class, name = "META"),
                 @Group(mode = ZCIsolateMode.class, name = "COMMON") },
         mark = "QuorumPeerMain", start = "./bin/zkServer.sh start", stop = "./bin/zkServer.sh stop", dynamic = true,
         home = "/zookeeper",
         description = "Zookeeper服务进程", order = 1, min=3)
public class ZkServer extends AbstractProcess<SdpHost532Impl> {

    // Used by extend to create the zookeeper machine user on each added host.
    @Autowired
    SdpKerbyIFace extraIFace;

    // Server ids follow the order of getHosts: the first host gets 1, the second 2, and so on.
    @Override
    public void initProcess() {
        String dataDir = getDataDir();
        List<SdpHost532Impl> hosts = this.getHosts();
        for (int i = 0; i < hosts.size(); i++) {
            SdpHost532Impl host = hosts.get(i);
            // 按主机顺序分配server id,从1开始
            host.installZkServer(dataDir, i + 1);
        }
    }

    @Override
    protected void reset() {
        // Reset removes the server from every process host, using the dataDir from zoo.cfg.
        this.uninstall();
    }

    // Synchronized, so extend and shorten on this instance never run at the same time.
    @Function(name = "进程扩容", id = "EXPAND")
    public synchronized void extend(List<String> hostnames) {
        List<SdpHost532Impl> oldZkHosts = this.getHosts();
        // Captured before any hosts are added; it is the offset for the new ids.
        int zkCount = oldZkHosts.size();
        AbstractServe serve = this.getServe();
        // 处理zoo配置文件
        Map<String, String> config = serve.getConfigByName("zoo.cfg").getDefaultBranchContent();
        String dataDir = config.get("dataDir");
        for (int i = 0; i < hostnames.size(); i++) {
            // 增加配置
            config.put("server." + (i + 1 + zkCount), hostnames.get(i) + ":2888:3888");
            SdpHost532Impl hostImpl = (SdpHost532Impl) sdpManager.getExpectHostByName(hostnames.get(i));
            // 增加用户
            extraIFace.createMachineUser("zookeeper", hostnames.get(i));
            // 下载安装kerbyclient,生成keytab
            hostImpl.installKerby();
            hostImpl.createKeytab(HostUtil.getHostname(), "zookeeper", hostnames.get(i), "9008");
            // 下载zk
            logDriver.log(RunLogLevel.INFO, "下载zookeeper...");
            // The package for the platform version is downloaded before installZkServer, which
            // needs it on the host.
            hostImpl.downloadPackage(sdpManager.getVersion(), this.getServe().getPkg());
            hostImpl.installZkServer(dataDir, i + 1 + zkCount);
            logDriver.log(RunLogLevel.INFO,
                    hostnames.get(i) + "已成功下载并安装zk");
        }
        // 更新配置文件属性
        logDriver.log(RunLogLevel.INFO, "更新zoo.cfg配置文件内容...");
        // The map was edited in place during the loop and is written back only after every new
        // host is installed.
        serve.getConfigByName("zoo.cfg").updateDefaultConfig(config);
        // 同步所有配置文件
        logDriver.log(RunLogLevel.INFO, "同步所有配置文件...");
        // New hosts join the default branch of every config of the service, not just zoo.cfg, so
        // jaas.conf, java.env and log4j reach them too.
        serve.getAllConfigs().forEach(c -> c.addBranchHostsByDefault(hostnames.toArray(new String[0])));
        // 同步主机列表
        logDriver.log(RunLogLevel.INFO, "给zk进程列表中加入新增的主机名...");
        // The process host list is extended before any start, so the new hosts count as ZkServer
        // hosts.
        this.addHosts(hostnames.toArray(new String[0]));
        // 启动zk
        logDriver.log(RunLogLevel.INFO, " 给新主机中创建zookeeper启动所需的文件,并启动zk...");
        for (int i = 0; i < hostnames.size(); i++) {
            SdpHost532Impl hostImpl = (SdpHost532Impl) sdpManager.getExpectHostByName(hostnames.get(i));
            hostImpl.startProcess(serve.getProcessByName("ZkServer"));
            // New servers start one at a time, 1 s apart.
            ThreadUtil.sleep(1000);
        }
        logDriver.log(RunLogLevel.INFO, "依次停止旧的zk并重启...");
        // 依次停止旧的zk然后重启
        for (AbstractHost oldZkHost : oldZkHosts) {
            oldZkHost.stopProcess(serve.getProcessByName("ZkServer"));
            ThreadUtil.sleep(1000);
            oldZkHost.startProcess(serve.getProcessByName("ZkServer"));
        }
        ThreadUtil.sleep(1000);
        // 获取主服务
        AbstractServe hdfs = sdpManager.getServeByName("HDFS");
        AbstractServe yarn = sdpManager.getServeByName("YARN");
        AbstractServe hbase = sdpManager.getServeByName("HBase");
        // 自动重启服务
        logDriver.log(RunLogLevel.INFO, "重启hdfs...");
        restartServer(hdfs);
        logDriver.log(RunLogLevel.INFO, "重启yarn...");
        restartServer(yarn);
        logDriver.log(RunLogLevel.INFO, "重启hbase...");
        restartServer(hbase);
        logDriver.log(RunLogLevel.INFO, "zk扩容结束");
    }

    @Function(name = "进程缩容", id = "SHRINK")
    public synchronized void shorten(List<String> hostnames) {
        AbstractServe hdfs = sdpManager.getServeByName("HDFS");
        AbstractServe hive = sdpManager.getServeByName("Hive");
        AbstractServe yarn = sdpManager.getServeByName("YARN");
        AbstractServe hbase = sdpManager.getServeByName("HBase");
        AbstractServe kafka = sdpManager.getServeByName("Kafka");

        // 停止依赖服务
        logDriver.log(RunLogLevel.INFO, "停止依赖服务...");
        // Installed dependents are stopped before ZooKeeper stops. The change* methods below start
        // them again after rewriting their quorum.
        stopRelationalServe(hdfs);
        stopRelationalServe(hive);
        stopRelationalServe(yarn);
        stopRelationalServe(hbase);
        stopRelationalServe(kafka);

        // 停止zk
        logDriver.log(RunLogLevel.INFO, "停止zk服务...");
        // The whole ensemble is stopped before the ids are renumbered.
        this.stop();

        // 更新配置信息
        List<String> zkHosts = getHosts().stream().map(AbstractHost::getName).collect(Collectors.toList());
        AbstractServe serve = this.getServe();
        Map<String, String> config = serve.getConfigByName("zoo.cfg").getDefaultBranchContent();
        for (int i = 0; i < zkHosts.size(); i++) {
            // Removes server.1 through server.n, where n is the host count before removal. With 5
            // hosts, keys 1 to 5 are dropped.
            config.remove("server." + (i + 1));
        }
        // Survivors keep their previous relative order, which decides their new ids.
        zkHosts.removeAll(hostnames);
        logDriver.log(RunLogLevel.INFO, "服务的配置文件相关主机列表中移除...");
        serve.getAllConfigs().forEach(conf -> conf.delBranchHostsByDefault(hostnames.toArray(new String[0])));
        logDriver.log(RunLogLevel.INFO, "进程的主机列表中移除...");
        this.deleteHosts(hostnames.toArray(new String[0]));
        // 剩余主机重新编号, 并按新编号重写各主机的myid
        for (int i = 0; i < zkHosts.size(); i++) {
            // Survivors are renumbered from 1. Removing c and e from a,b,c,d,e gives server.1=a,
            // server.2=b and server.3=d.
            config.put("server." + (i + 1), zkHosts.get(i) + ":2888:3888");
            ((SdpHost532Impl) sdpManager.getExpectHostByName(zkHosts.get(i))).installZkServer(config.get("dataDir"), i + 1);
        }
        // Written only after all survivors are reinstalled with their new ids.
        serve.getConfigByName("zoo.cfg").updateDefaultConfig(config);
        // 启动zk
        ThreadUtil.sleep(2000);
        // Started after a 2 s pause, once the renumbered config is saved.
        this.start();

        // 修改依赖服务的配置文件
        logDriver.log(RunLogLevel.INFO, "修改依赖服务的配置文件...");
        // Runs in the fixed order HDFS, Hive, YARN, HBase, Kafka. Each step rewrites the quorum
        // only if that service is installed, waits 1 s and starts it.
        changeHDFS(zkHosts, hdfs);
        changeHive(zkHosts, hive);
        changeYARN(zkHosts, yarn);
        changeHBase(zkHosts, hbase);
        changeKafka(zkHosts, kafka);
        logDriver.log(RunLogLevel.INFO, "zk缩容结束...");
    }

    // Reads dataDir from the default branch of zoo.cfg; it is null if the key is absent.
    private String getDataDir() {
        AbstractConfig config = this.getServe().getConfigByName("zoo.cfg");
        return config.getDefaultBranchContent().get("dataDir");
    }

    // Runs on every current process host and may throw ScriptRunningException.
    private void uninstall() throws ScriptRunningException {
        String dataDir = getDataDir();
        List<SdpHost532Impl> hosts = this.getHosts();
        for (SdpHost532Impl host : hosts) {
            host.uninstallZkServer(dataDir);
        }
    }

    @Override
    public Integer getPort() {
        // Client port, the same one used in every quorum string built in this class.
        return 2181;
    }

    // Services that are not installed are left untouched.
    private void stopRelationalServe(AbstractServe serve) {
        if (serve.isInstalled()) {
            serve.stop();
        }
    }

    private void changeHDFS(List<String> zkHosts, AbstractServe hdfs) {
        if (hdfs.isInstalled()) {
            AbstractConfig config = hdfs.getConfigByName("core-site.xml");
            Map<String, String> content = config.getDefaultBranchContent();
            List<String> zkUrl = zkHosts.stream().map(host -> host + ":2181").collect(Collectors.toList());
            // Hosts a and b give "a:2181,b:2181".
            content.put("ha.zookeeper.quorum", StrUtil.join(",", zkUrl));
            config.updateDefaultConfig(content);
            ThreadUtil.sleep(1000);
            hdfs.start();
        }
    }

    private void changeHive(List<String> zkHosts, AbstractServe hive) {
        if (hive.isInstalled()) {
            AbstractConfig config = hive.getConfigByName("hive-site.xml");
            Map<String, String> content = config.getDefaultBranchContent();
            List<String> zkUrl = zkHosts.stream().map(host -> host + ":2181").collect(Collectors.toList());
            content.put("hive.zookeeper.quorum", StrUtil.join(",", zkUrl));
            config.updateDefaultConfig(content);
            ThreadUtil.sleep(1000);
            hive.start();
        }
    }

    private void changeYARN(List<String> zkHosts, AbstractServe yarn) {
        if (yarn.isInstalled()) {
            AbstractConfig config = yarn.getConfigByName("yarn-site.xml");
            Map<String, String> content = config.getDefaultBranchContent();
            List<String> zkUrl = zkHosts.stream().map(host -> host + ":2181").collect(Collectors.toList());
            content.put("hadoop.zk.address", StrUtil.join(",", zkUrl));
            config.updateDefaultConfig(content);
            ThreadUtil.sleep(1000);
            yarn.start();
        }
    }

    private void changeHBase(List<String> zkHosts, AbstractServe hbase) {
        if (hbase.isInstalled()) {
            AbstractConfig config = hbase.getConfigByName("hbase-site.xml");
            Map<String, String> content = config.getDefaultBranchContent();
            List<String> zkUrl = zkHosts.stream().map(host -> host + ":2181").collect(Collectors.toList());
            content.put("hbase.zookeeper.quorum", StrUtil.join(",", zkUrl));
            config.updateDefaultConfig(content);
            ThreadUtil.sleep(1000);
            hbase.start();
        }
    }

    private void changeKafka(List<String> zkHosts, AbstractServe kafka) {
        if (kafka.isInstalled()) {
            AbstractConfig config = kafka.getConfigByName("server.properties");
            Map<String, String> content = config.getDefaultBranchContent();
            List<String> zkUrl = zkHosts.stream().map(host -> host + ":2181").collect(Collectors.toList());
            String url = StrUtil.join(",", zkUrl);
            // Kafka gets the /kafka suffix, for example "a:2181,b:2181/kafka".
            content.put("zookeeper.connect", url + "/kafka");
            config.updateDefaultConfig(content);
            ThreadUtil.sleep(1000);
            kafka.start();
        }
    }

    // Only installed services are restarted, so a missing dependent is skipped.
    private void restartServer(AbstractServe serve) {
        if (serve.isInstalled()) {
            serve.restart();
        }
    }

    @Override
    protected String getLogFilePath() {
        // Logs live under the process home directory.
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // One file per host; host zk1 gives "zookeeper-root-server-zk1.out".
        return "zookeeper-root-server-" + hostname + ".out";
    }
}
