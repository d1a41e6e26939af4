/*
 * Runs the ZooKeeper server process on a group of hosts and resizes it. The first host in the host
 * list gets id 1, the next gets 2, and so on. Expanding adds server.N entries to the zoo.cfg
 * default branch and installs and starts the new hosts. It then restarts the old servers one by
 * one and restarts dependent services. Shrinking stops the dependent services and the whole
 * ensemble, then renumbers the remaining hosts from 1. Next it restarts ZooKeeper, and last it
 * rewrites each dependent service's quorum string and starts that service again.
 */
package com.galrotix.gsq.libraries.v530.zookeeper.process;

import cn.gsq.sdp.RunLogLevel;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Function;
import cn.gsq.sdp.core.annotation.Group;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.exception.ScriptRunningException;
import com.galrotix.gsq.libraries.v530.SCIsolateMode;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.zookeeper.Zookeeper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * @description: Zookeeper服务的服务进程
 **/
@Slf4j
@cn.gsq.sdp.core.annotation.Process(master = Zookeeper.class, handler = ProcessHandler.ELECTION, groups = @Group(mode = SCIsolateMode.class, name = "COMMON"),
        mark = "QuorumPeerMain", home = "/zookeeper", start = "./bin/zkServer.sh start",
        stop = "./bin/zkServer.sh stop", dynamic = true, description = "Zookeeper服务进程", min = 3, order = 1)
public class ZkServer extends AbstractProcess<SdpHost530Impl> {

    @Override
    protected void initProcess() {
        // dataDir comes from the zoo.cfg default branch, and every host is installed with that
        // same directory.
        String dataDir = getDataDir();
        List<SdpHost530Impl> hosts = getHosts();

        // Ids follow list order, so three hosts get ids 1, 2 and 3, matching the server.N
        // numbering used by expandServer and shrinkServer.
        for (int i = 0; i < hosts.size(); i++) {
            SdpHost530Impl host = hosts.get(i);
            host.installZkServer(dataDir, i + 1);
        }
    }

    @Override
    public Integer getPort() {
        // Client port; the same 2181 is appended to each host in the quorum strings written for
        // dependent services.
        return 2181;
    }

    /**
     * Reset delegates to uninstall, which removes the data directory on every current host.
     */
    @Override
    protected void reset() {
        // 删除对应的数据文件夹
        uninstall();
    }

    @Function(name = "进程扩容", id = "EXPAND")
    public void extend(List<String> hostnames) {
        // Does nothing unless the process is dynamic; the annotation sets dynamic = true.
        if (!this.isDynamic()) {
            return;
        }

        String[] array = hostnames.toArray(new String[0]);
        expandServer(array);


    }

    @Function(name = "进程缩容", id = "SHRINK")
    public synchronized void shorten(List<String> hostnames) {
        // Synchronized, so shrink calls on this instance run one at a time; extend is not
        // synchronized.
        if (!this.isDynamic()) {
            return;
        }

        String[] array = hostnames.toArray(new String[0]);
        shrinkServer(array);
    }


    private String getDataDir() {
        // If zoo.cfg has no dataDir key, the returned null is passed straight on to the install
        // and uninstall calls.
        AbstractConfig config = getServe().getConfigByName("zoo.cfg");
        return config.getDefaultBranchContent().get("dataDir");
    }

    private void uninstall() throws ScriptRunningException{
        String dataDir = getDataDir();
        List<SdpHost530Impl> hosts = getHosts();

        for (int i = 0; i < hosts.size(); i++) {
            SdpHost530Impl host = hosts.get(i);
            host.uninstallZkServer(dataDir);
        }
    }

    /**
     * 扩容
     * @param hosts 扩容主机名
     */
    private void expandServer(String[] hosts) {

        // The old host list is captured before addHosts, so the rolling restart below touches only
        // servers that existed before.
        List<SdpHost530Impl> oldZkHosts = getHosts();
        int zkCount = oldZkHosts.size();

        AbstractServe serve = getServe();
        // zoo.cfg 中 dataDir 的值
        Map<String, String> config = serve.getConfigByName("zoo.cfg").getDefaultBranchContent();
        String dataDir = config.get("dataDir");

        // 给zoo.cfg增加 server.x=host:2888:3888
        for (int i = 0; i < hosts.length; i++) {
            // New ids continue after the existing count: with 3 servers, adding two hosts writes
            // server.4 and server.5. This relies on the existing ids being 1..n, which
            // shrinkServer keeps by renumbering.
            config.put("server." + (i + 1 + zkCount), hosts[i] + ":2888:3888");
            SdpHost530Impl hostImpl = (SdpHost530Impl) sdpManager.getExpectHostByName(hosts[i]);
            logDriver.log(RunLogLevel.INFO, hosts[i] + "下载zookeeper");
            // Each new host downloads the package for the current version before its server is
            // installed with its new id.
            hostImpl.downloadPackage(sdpManager.getVersion(), getServe().getPkg());
            hostImpl.installZkServer(dataDir, i + 1 + zkCount);
        }

        logDriver.log(RunLogLevel.INFO, "更新配置文件内容...");
        // zoo.cfg is written back only after every new host is installed.
        serve.getConfigByName("zoo.cfg").updateDefaultConfig(config);
        // 所有配置文件的相关主机更新
        serve.getAllConfigs().forEach(c -> c.addBranchHostsByDefault(hosts));
        // New hosts join the config branches and the process host list before they are started.
        addHosts(hosts);

        for (String host : hosts) {
            SdpHost530Impl hostImpl = (SdpHost530Impl) sdpManager.getExpectHostByName(host);
            // New servers are started one per second.
            hostImpl.startProcess(serve.getProcessByName("ZkServer"));
            ThreadUtil.sleep(1000L);
        }

        // 待新zk启动后，再依次重启老的zk
        logDriver.log(RunLogLevel.INFO,"依次停止旧的zk并重启...");
        // Old servers are stopped and started one at a time so they load the enlarged server list
        // while the rest keep running.
        for (AbstractHost oldZkHost : oldZkHosts) {
            oldZkHost.stopProcess(serve.getProcessByName("ZkServer"));
            ThreadUtil.sleep(1000L);
            oldZkHost.startProcess(serve.getProcessByName("ZkServer"));
        }

        ThreadUtil.sleep(1000L);

        // 依赖服务的重启
        AbstractServe hdfs = sdpManager.getServeByName("HDFS");
        AbstractServe yarn = sdpManager.getServeByName("YARN");
        AbstractServe hbase = sdpManager.getServeByName("HBase");

        logDriver.log(RunLogLevel.INFO,"重启hdfs...");
        // Only HDFS, YARN and HBase are restarted here, and restartServer skips any that are not
        // installed; Hive and Kafka are left alone on expansion.
        restartServer(hdfs);
        logDriver.log(RunLogLevel.INFO,"重启yarn...");
        restartServer(yarn);
        logDriver.log(RunLogLevel.INFO,"重启hbase...");
        restartServer(hbase);

        logDriver.log(RunLogLevel.INFO,"zk扩容结束");


    }

    /**
     * 缩容
     * @param hosts 缩容主机名
     */
    private void shrinkServer(String[] hosts){
        // 依次停止hdfs、hive、yarn、hbase、kafka服务，在此之前，先检查是否安装
        AbstractServe hdfs = sdpManager.getServeByName("HDFS");
        // All five dependent services are stopped before ZooKeeper so none is left running against
        // a stopped ensemble.
        AbstractServe hive = sdpManager.getServeByName("Hive");
        AbstractServe yarn = sdpManager.getServeByName("YARN");
        AbstractServe hbase = sdpManager.getServeByName("HBase");
        AbstractServe kafka = sdpManager.getServeByName("Kafka");

        logDriver.log(RunLogLevel.INFO,"停止依赖服务...");
        this.stopRelationalServe(hdfs);
        this.stopRelationalServe(hive);
        this.stopRelationalServe(yarn);
        this.stopRelationalServe(hbase);
        this.stopRelationalServe(kafka);

        // 停止zk服务
        logDriver.log(RunLogLevel.INFO, "停止zk服务...");
        // The whole ensemble stops because the remaining servers are about to be renumbered.
        stop();

        // 更改zk配置文件
        List<String> zkHosts = CollUtil.map(getHosts(), AbstractHost::getName, true);
        AbstractServe serve = getServe();
        Map<String, String> config = serve.getConfigByName("zoo.cfg").getDefaultBranchContent();
        // 删除所有节点的配置
        for (int i = 0; i < zkHosts.size(); i++) {
            // Removes server.1 through server.n for the current n hosts, which clears every entry
            // only while ids are contiguous.
            config.remove("server." + (i + 1));
        }
        // Remaining hosts keep their order: removing b from a, b, c, d leaves a, c, d. These
        // become 1, 2, 3, so c moves from id 3 to 2 and d from 4 to 3.
        zkHosts.removeAll(Arrays.asList(hosts));
        logDriver.log(RunLogLevel.INFO, "服务的配置文件相关主机列表中移除...");
        //从相关主机列表中删除
        serve.getAllConfigs().forEach(conf->conf.delBranchHostsByDefault(hosts));
        deleteHosts(hosts);


        // 按现在有的zk列表 更新zoo.cfg, 并按新编号重写各主机的myid
        for (int i = 0; i < zkHosts.size(); i++) {
            // installZkServer is rerun with the new number so each remaining host's id matches its
            // server.N entry.
            config.put("server." + (i + 1), zkHosts.get(i) + ":2888:3888");
            ((SdpHost530Impl) sdpManager.getExpectHostByName(zkHosts.get(i))).installZkServer(config.get("dataDir"), i + 1);
        }
        serve.getConfigByName("zoo.cfg").updateDefaultConfig(config);

        // Waits two seconds after writing the config before starting the ensemble again.
        ThreadUtil.sleep(2000L);
        // 重新启动zk
        start();

        // 更改其他服务的配置文件
        logDriver.log(RunLogLevel.INFO, "修改依赖服务的配置文件...");
        // Each change method runs only for an installed service: it writes the quorum key, waits a
        // second, then starts the service that was stopped above.
        changeHDFS(zkHosts, hdfs);
        changeHive(zkHosts, hive);
        changeYARN(zkHosts, yarn);
        changeHBase(zkHosts, hbase);
        changeKafka(zkHosts, kafka);

        logDriver.log(RunLogLevel.INFO, "zk缩容结束...");

    }


    /**
     * Services that are not installed are skipped instead of stopped.
     */
    private void stopRelationalServe(AbstractServe serve) {
        if (serve.isInstalled()) {
            serve.stop();
        }
    }

    private void changeHDFS(List<String> zkHosts, AbstractServe hdfs) {
        if (hdfs.isInstalled()) {
            AbstractConfig config = hdfs.getConfigByName("core-site.xml");
            Map<String, String> content = config.getDefaultBranchContent();
            // Hosts a and b become "a:2181,b:2181".
            List<String> zkUrl = zkHosts.stream().map((host) -> host + ":2181").collect(Collectors.toList());
            content.put("ha.zookeeper.quorum", StrUtil.join(",", zkUrl));
            config.updateDefaultConfig(content);
            ThreadUtil.sleep(1000L);
            hdfs.start();
        }
    }


    private void changeHive(List<String> zkHosts, AbstractServe hive) {
        if (hive.isInstalled()) {
            AbstractConfig config = hive.getConfigByName("hive-site.xml");
            Map<String, String> content = config.getDefaultBranchContent();
            List<String> zkUrl = zkHosts.stream().map((host) -> host + ":2181").collect(Collectors.toList());
            content.put("hive.zookeeper.quorum", StrUtil.join(",", zkUrl));
            config.updateDefaultConfig(content);
            ThreadUtil.sleep(1000L);
            hive.start();
        }
    }

    private void changeYARN(List<String> zkHosts, AbstractServe yarn) {
        if (yarn.isInstalled()) {
            AbstractConfig config = yarn.getConfigByName("yarn-site.xml");
            Map<String, String> content = config.getDefaultBranchContent();
            List<String> zkUrl = zkHosts.stream().map((host) -> host + ":2181").collect(Collectors.toList());
            content.put("hadoop.zk.address", StrUtil.join(",", zkUrl));
            config.updateDefaultConfig(content);
            ThreadUtil.sleep(1000L);
            yarn.start();
        }
    }

    private void changeHBase(List<String> zkHosts, AbstractServe hbase) {
        if (hbase.isInstalled()) {
            AbstractConfig config = hbase.getConfigByName("hbase-site.xml");
            Map<String, String> content = config.getDefaultBranchContent();
            List<String> zkUrl = zkHosts.stream().map((host) -> host + ":2181").collect(Collectors.toList());
            content.put("hbase.zookeeper.quorum", StrUtil.join(",", zkUrl));
            config.updateDefaultConfig(content);
            ThreadUtil.sleep(1000L);
            hbase.start();
        }
    }

    private void changeKafka(List<String> zkHosts, AbstractServe kafka) {
        if (kafka.isInstalled()) {
            AbstractConfig config = kafka.getConfigByName("server.properties");
            Map<String, String> content = config.getDefaultBranchContent();
            List<String> zkUrl = zkHosts.stream().map((host) -> host + ":2181").collect(Collectors.toList());
            String url = StrUtil.join(",", zkUrl);
            // Kafka gets the same list with the /kafka chroot appended, e.g.
            // "a:2181,b:2181/kafka".
            content.put("zookeeper.connect", url + "/kafka");
            config.updateDefaultConfig(content);
            ThreadUtil.sleep(1000L);
            kafka.start();
        }
    }


    /**
     * Restarts only installed services, so absent dependencies are not an error.
     */
    private void restartServer(AbstractServe serve) {
        if (serve.isInstalled()) {
            serve.restart();
        }
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // The name embeds the host, e.g. host node1 gives "zookeeper-root-server-node1.out".
        return "zookeeper-root-server-" + hostname + ".out";
    }
}
