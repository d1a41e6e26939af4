/*
 * Manages the ZooKeeper server process: it installs each server with a numeric id, uninstalls it
 * on recovery, and grows or shrinks the ensemble on request. Install, uninstall and both resize
 * paths read dataDir from the default zoo.cfg branch. Resizing also rewrites that branch's
 * server.N entries so they match each host's installed id. Growing starts the new servers,
 * restarts the old ones, then restarts installed HDFS, YARN and HBase. Shrinking stops dependents
 * and ZooKeeper, renumbers the remaining hosts, restarts ZooKeeper, then repoints and starts each
 * installed dependent.
 */
package com.galrotix.gsq.libraries.v531.zookeeper.process;

import cn.gsq.sdp.Resource;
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

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.zookeeper.Zookeeper;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@cn.gsq.sdp.core.annotation.Process(
        master = Zookeeper.class,
        groups = {
                @Group(name = "COMMON",
                        mode = SCIsolateMode.class)
        },
        handler = ProcessHandler.ELECTION,
        mark = "QuorumPeerMain",
        home = "/zookeeper",
        start = "./bin/zkServer.sh start",
        stop = "./bin/zkServer.sh stop",
        dynamic = true,
        description = "Zookeeper服务进程",
        min = 3,
        order = 1)
public class ZkServer extends AbstractProcess<SdpHost531Impl> {

    @Override
    public void initProcess() {
        String dataDir = getDataDir();
        List<SdpHost531Impl> hosts = getHosts();
        // Server ids are 1-based positions in getHosts order, so three hosts are installed with
        // ids 1, 2 and 3.
        for (int i = 0; i < hosts.size(); i++) {
            SdpHost531Impl host = hosts.get(i);
            host.installZkServer(dataDir, (i + 1));
        }
    }

    // Recovery removes the server from every current host rather than restarting it.
    @Override
    protected void recover() {
        uninstall();
    }
  
  
    // Install, uninstall and recovery all take their directory from this one entry.
    private String getDataDir() {
        AbstractConfig config = getServe().getConfigByName("zoo.cfg");
        return config.getDefaultBranchContent().get("dataDir");
    }

    private void uninstall() throws RuntimeException {
        String dataDir = getDataDir();
        List<SdpHost531Impl> hosts = getHosts();
        for (SdpHost531Impl host : hosts) {
            host.uninstallZkServer(dataDir);
        }
    }

    // 2181 is the port that every quorum string in this file, and the Zookeeper address list,
    // pairs with a hostname.
    @Override
    public Integer getPort() {
        return 2181;
    }

    // Synchronized on this process, so an extend and a shorten on the same instance never overlap.
    // Every new host is set up before zoo.cfg is saved or any server starts.
    @Function(name = "进程扩容", id = "EXPAND")
    public synchronized void extend(List<String> hostnames) {
        List<SdpHost531Impl> oldZkHosts = getHosts();
        // Ids continue after the current count: with 3 existing servers and new hosts n4, n5, the
        // loop adds server.4 and server.5 and installs them with ids 4 and 5.
        int zkCount = oldZkHosts.size();
        AbstractServe serve = getServe();
        Map<String, String> config = serve.getConfigByName("zoo.cfg").getDefaultBranchContent();
        String dataDir = config.get("dataDir");
        // The first Kadmin host is passed to each new host's Kerberos client install. With no
        // Kadmin hosts, getFirst returns null and getName throws NullPointerException.
        String kadmin = CollUtil.getFirst(sdpManager.getProcessByName("Kadmin").getHosts()).getName();
        for (int i = 0; i < hostnames.size(); i++) {
            config.put("server." + (i + 1 + zkCount), hostnames.get(i) + ":2888:3888");
            SdpHost531Impl hostImpl = (SdpHost531Impl) sdpManager.getExpectHostByName(hostnames.get(i));

            // The Kerberos package and the LDAP user are set up before the zookeeper package is
            // downloaded and installed.
            resourceDriver.download(new Resource(sdpManager.getVersion(), "kerberos",
                    hostnames.get(i), sdpManager.getHome() + "/kerberos"));
            hostImpl.installKerberosClient(kadmin);
            hostImpl.createLDAPUser("zookeeper", 9008);
            logDriver.log(RunLogLevel.INFO, "下载zookeeper...");
            hostImpl.downloadPackage(sdpManager.getVersion(), this.getServe().getPkg());
            hostImpl.installZkServer(dataDir, (i + 1 + zkCount));
            logDriver.log(RunLogLevel.INFO, hostnames.get(i) + "已成功下载并安装zk");
        }
        serve.getConfigByName("zoo.cfg").updateDefaultConfig(config);
        logDriver.log(RunLogLevel.INFO, "同步所有配置文件...");
        // Every config of the service, not only zoo.cfg, gets the new hosts in its default branch,
        // so the other files reach them too.
        serve.getAllConfigs()
                .forEach(c -> c.addBranchHostsByDefault(hostnames.toArray(new String[0])));
        addHosts(hostnames.toArray(new String[0]));
        // New servers start one second apart. Each old server is then stopped and started again so
        // it reads the enlarged server list.
        for (int i = 0; i < hostnames.size(); i++) {
            SdpHost531Impl hostImpl = (SdpHost531Impl) sdpManager.getExpectHostByName(hostnames.get(i));
            hostImpl.startProcess(serve.getProcessByName("ZkServer"));
            ThreadUtil.sleep(1000L);
        }
        for (AbstractHost oldZkHost : oldZkHosts) {
            oldZkHost.stopProcess(serve.getProcessByName("ZkServer"));
            ThreadUtil.sleep(1000L);
            oldZkHost.startProcess(serve.getProcessByName("ZkServer"));
        }
        ThreadUtil.sleep(1000L);

        // Only HDFS, YARN and HBase are restarted here, each only when installed.
        AbstractServe hdfs = sdpManager.getServeByName("HDFS");
        AbstractServe yarn = sdpManager.getServeByName("YARN");
        AbstractServe hbase = sdpManager.getServeByName("HBase");
        restartServer(hdfs);
        restartServer(yarn);
        restartServer(hbase);
    }

    @Function(name = "进程缩容", id = "SHRINK")
    public synchronized void shorten(List<String> hostnames) {
        // Dependents are stopped before ZooKeeper. Their configs are rewritten, and they are
        // started only after ZooKeeper is back up.
        AbstractServe hdfs = sdpManager.getServeByName("HDFS");
        AbstractServe hive = sdpManager.getServeByName("Hive");
        AbstractServe yarn = sdpManager.getServeByName("YARN");
        AbstractServe hbase = sdpManager.getServeByName("HBase");
        AbstractServe kafka = sdpManager.getServeByName("Kafka");
        stopRelationalServe(hdfs);
        stopRelationalServe(hive);
        stopRelationalServe(yarn);
        stopRelationalServe(hbase);
        stopRelationalServe(kafka);
        logDriver.log(RunLogLevel.INFO, "停止zk服务...");
        this.stop();
        // Names are taken before deleteHosts, so the loop below can clear every old entry and the
        // removed names can then be filtered out.
        List<String> zkHosts = getHosts().stream().map(AbstractHost::getName).collect(Collectors.toList());
        AbstractServe serve = getServe();
        Map<String, String> config = serve.getConfigByName("zoo.cfg").getDefaultBranchContent();
        // Removes server.1 through server.n for the current n hosts; with 4 hosts, all four
        // entries go before fresh ones are written.
        for (int i = 0; i < zkHosts.size(); i++) {
            config.remove("server." + (i + 1));
        }
        zkHosts.removeAll(hostnames);
        logDriver.log(RunLogLevel.INFO, "服务的配置文件相关主机列表中移除...");
        serve.getAllConfigs()
                .forEach(conf -> conf.delBranchHostsByDefault(hostnames.toArray(new String[0])));
        logDriver.log(RunLogLevel.INFO, "进程的主机列表中移除...");
        deleteHosts(hostnames.toArray(new String[0]));
        // renumber the remaining servers starting from 1, and rewrite each one's myid to match
        for (int i = 0; i < zkHosts.size(); i++) {
            // Removing n2 from n1, n2, n3, n4 leaves server.1=n1, server.2=n3 and server.3=n4, so
            // n3 is reinstalled with id 2 and n4 with id 3.
            config.put("server." + (i + 1), zkHosts.get(i) + ":2888:3888");
            ((SdpHost531Impl) sdpManager.getExpectHostByName(zkHosts.get(i))).installZkServer(config.get("dataDir"), i + 1);
        }
        serve.getConfigByName("zoo.cfg").updateDefaultConfig(config);
        ThreadUtil.sleep(2000L);
        this.start();
        // Each dependent is updated and started only if installed, using the remaining hosts in
        // their previous order.
        changeHDFS(zkHosts, hdfs);
        changeHive(zkHosts, hive);
        changeYARN(zkHosts, yarn);
        changeHBase(zkHosts, hbase);
        changeKafka(zkHosts, kafka);
    }

    private void stopRelationalServe(AbstractServe serve) {
        if (serve.isInstalled()) {
            serve.stop();
        }
    }

    // Hosts n1, n3 set ha.zookeeper.quorum in core-site.xml to "n1:2181,n3:2181". The service is
    // started after a one-second pause because shorten stopped it earlier.
    private void changeHDFS(List<String> zkHosts, AbstractServe hdfs) {
        if (hdfs.isInstalled()) {
            AbstractConfig config = hdfs.getConfigByName("core-site.xml");
            Map<String, String> content = config.getDefaultBranchContent();
            List<String> zkUrl = zkHosts.stream().map(host -> host + ":2181").collect(Collectors.toList());
            content.put("ha.zookeeper.quorum", StrUtil.join(",", zkUrl));
            config.updateDefaultConfig(content);
            ThreadUtil.sleep(1000L);
            hdfs.start();
        }
    }

    // Same steps as changeHDFS, writing hive.zookeeper.quorum in hive-site.xml.
    private void changeHive(List<String> zkHosts, AbstractServe hive) {
        if (hive.isInstalled()) {
            AbstractConfig config = hive.getConfigByName("hive-site.xml");
            Map<String, String> content = config.getDefaultBranchContent();
            List<String> zkUrl = zkHosts.stream().map(host -> host + ":2181").collect(Collectors.toList());
            content.put("hive.zookeeper.quorum", StrUtil.join(",", zkUrl));
            config.updateDefaultConfig(content);
            ThreadUtil.sleep(1000L);
            hive.start();
        }
    }

    // Same steps as changeHDFS, writing hadoop.zk.address in yarn-site.xml.
    private void changeYARN(List<String> zkHosts, AbstractServe yarn) {
        if (yarn.isInstalled()) {
            AbstractConfig config = yarn.getConfigByName("yarn-site.xml");
            Map<String, String> content = config.getDefaultBranchContent();
            List<String> zkUrl = zkHosts.stream().map(host -> host + ":2181").collect(Collectors.toList());
            content.put("hadoop.zk.address", StrUtil.join(",", zkUrl));
            config.updateDefaultConfig(content);
            ThreadUtil.sleep(1000L);
            yarn.start();
        }
    }

    // Same steps as changeHDFS, writing hbase.zookeeper.quorum in hbase-site.xml.
    private void changeHBase(List<String> zkHosts, AbstractServe hbase) {
        if (hbase.isInstalled()) {
            AbstractConfig config = hbase.getConfigByName("hbase-site.xml");
            Map<String, String> content = config.getDefaultBranchContent();
            List<String> zkUrl = zkHosts.stream().map(host -> host + ":2181").collect(Collectors.toList());
            content.put("hbase.zookeeper.quorum", StrUtil.join(",", zkUrl));
            config.updateDefaultConfig(content);
            ThreadUtil.sleep(1000L);
            hbase.start();
        }
    }

    // Unlike the others, the quorum string gets "/kafka" appended, so hosts n1, n3 give
    // "n1:2181,n3:2181/kafka".
    private void changeKafka(List<String> zkHosts, AbstractServe kafka) {
        if (kafka.isInstalled()) {
            AbstractConfig config = kafka.getConfigByName("server.properties");
            Map<String, String> content = config.getDefaultBranchContent();
            List<String> zkUrl = zkHosts.stream().map(host -> host + ":2181").collect(Collectors.toList());
            String url = StrUtil.join(",", zkUrl);
            content.put("zookeeper.connect", url + "/kafka");
            config.updateDefaultConfig(content);
            ThreadUtil.sleep(1000L);
            kafka.start();
        }
    }

    // Used after growing, where dependents were not stopped first, so they are restarted rather
    // than started.
    private void restartServer(AbstractServe serve) {
        if (serve.isInstalled()) {
            serve.restart();
        }
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    // Host n1 gives zookeeper-root-server-n1.out, which is looked for in the logs directory under
    // the process home.
    @Override
    protected String getLogFileName(String hostname) {
        return "zookeeper-root-server-" + hostname + ".out";
    }
}
