/*
 * Shares job tests that run against one deployed Ranger cluster, which each subclass supplies
 * through cluster() together with its version and the agent lines that every scale-out must print.
 * Tests run by @Order on that shared cluster: authorization at 3, Kafka restart at 4, DataNode and
 * ZkServer scaling at 5, process scale-out and scale-in at 6, and the Ranger-host outage at 7. The
 * tests undo what they change (node6 is shrunk back, node3 is brought up again), so each later
 * order sees the same layout.
 */
package com.galrotix.gsq.libraries;

import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.Cluster;

import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs that v5.3.1 and v5.3.2 share on a cluster with Ranger: authorization on/off, Kafka
 * restart, DataNode/ZkServer scaling and scale-out. Deploy runs first (order 1-2), remove last (8).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public abstract class RangerClusterJobs {

    private final String version;
    private final String home;
    private final String[] scaleOutSteps;

    /**
     * home is the install root /usr/sdp/<version>; scaleOutSteps are agent lines that
     * scaleOutAndIn requires in the output of every expand.
     */
    protected RangerClusterJobs(String version, String... scaleOutSteps) {
        this.version = version;
        this.home = "/usr/sdp/" + version;
        this.scaleOutSteps = scaleOutSteps;
    }

    protected abstract Cluster cluster();

    /**
     * Each row gives a serve, the policy key that activation adds to the security center, and an
     * optional host and plugin path relative to home; an empty third column arrives as null.
     */
    @ParameterizedTest
    @Order(3)
    @CsvSource({"HDFS,hdfs,", "YARN,yarn,", "Hive,hive,node1 /hive/conf/hiveserver2-site.xml", "HBase,hbase,",
            "Kafka,kafka,", "PrestoSQL,presto,node3 /presto/etc/access-control.properties"})
    void authorizationOnAndOff(String serve, String policy, String pluginFile) {
        assertGates(serve, "可用", "不可用");
        cluster().ok("call " + serve + " ACTIVEAUTHORITY");
        assertTrue(cluster().manager().getSecurityCenter().getPolicies().containsKey(policy));
        // While the plugin file is absent, INACTIVEAUTHORITY is refused. The file command places
        // the file on the host, and only then do the gates report switching off as available.
        if (pluginFile != null) {
            assertTrue(cluster().run("call " + serve + " INACTIVEAUTHORITY").contains("错误: IllegalStateException"));
            // Prefixes the path with home, e.g. "node1 /hive/conf/hiveserver2-site.xml" becomes
            // "node1 /usr/sdp/v5.3.1/hive/conf/hiveserver2-site.xml" for v5.3.1.
            cluster().ok("file " + pluginFile.replace(" ", " " + home));
        }
        assertGates(serve, "不可用", "可用");
        cluster().ok("call " + serve + " INACTIVEAUTHORITY");
        if (pluginFile != null) {
            // Removes the plugin file again before the final gate check, which expects the
            // starting state.
            cluster().ok("nofile " + pluginFile.replace(" ", " " + home));
        }
        assertGates(serve, "可用", "不可用");
        cluster().assertDeployed(serve);
    }

    /**
     * Reads the functions listing; the trailing newline requires the state word to end its line.
     */
    private void assertGates(String serve, String on, String off) {
        String functions = cluster().ok("functions " + serve);
        assertTrue(functions.contains("ACTIVEAUTHORITY 开启权限管理 " + on + "\n"), functions);
        assertTrue(functions.contains("INACTIVEAUTHORITY 关闭权限管理 " + off + "\n"), functions);
    }

    @Test
    @Order(4)
    void restartKafkaBrokers() {
        String broker = cluster().ok("call Broker restart");
        // A broker restart on node1 must stop the broker before it starts it again.
        assertTrue(broker.indexOf("[agent] node1 @ " + home + "/kafka: ./bin/kafka-stop.sh")
                < broker.indexOf("[agent] node1 @ " + home + "/kafka: ./bin/kafka-start.sh"), broker);
        // A whole-serve restart must also reach the broker on node4.
        assertTrue(cluster().ok("restart Kafka").contains("[agent] node4 @ " + home + "/kafka: ./bin/kafka-start.sh"));
        cluster().assertDeployed("Kafka");
    }

    @Test
    @Order(5)
    void scaleDataNodeAndZkServer() {
        // Expanding DataNode onto node6 starts the daemon there and adds node6 to the dfs.hosts
        // content.
        String out = cluster().ok("call DataNode EXPAND node6");
        assertTrue(out.contains("[agent] node6 @ " + home + "/hadoop: ./bin/hdfs --daemon start datanode"), out);
        assertTrue(cluster().serve("HDFS").getConfigDefaultValueByKey("dfs.hosts", "content").contains("node6"));
        out = cluster().ok("call DataNode SHRINK node6");
        // After the shrink, node6 is the whole dfs.hosts.exclude content and DataNode is back on
        // four hosts.
        assertEquals("node6", cluster().serve("HDFS").getConfigDefaultValueByKey("dfs.hosts.exclude", "content"), out);
        assertEquals(4, cluster().serve("HDFS").getProcessHosts("DataNode").size());
        out = cluster().ok("call ZkServer EXPAND node6");
        assertTrue(cluster().serve("Zookeeper").getConfigDefaultContentToMap("zoo.cfg").containsValue("node6:2888:3888"), out);
        cluster().assertDeployed("Zookeeper");
        // Removing node1 renumbers the remaining servers: node2 reinstalls with id 1 (quoted or
        // not, per the regex) and node6 becomes server.3.
        out = cluster().ok("call ZkServer SHRINK node1");
        assertTrue(out.matches("(?s).*\\[agent] node2 @ " + home + "/zookeeper: ./obin/install.sh '/data/zookeeper' '?1'? .*"), out);
        assertEquals("node6:2888:3888", cluster().serve("Zookeeper").getConfigDefaultValueByKey("zoo.cfg", "server.3"), out);
        // node1 is added back, so the last shrink removes node6 and ZkServer ends on three hosts.
        cluster().ok("call ZkServer EXPAND node1");
        out = cluster().ok("call ZkServer SHRINK node6");
        // Cuts out the text between the removal message and the zkServer.sh start, which proves
        // that zoo.cfg is redeployed before the restart.
        String restart = out.substring(out.indexOf("进程的主机列表中移除"), out.indexOf("zkServer.sh start"));
        assertTrue(restart.contains("部署 " + home + "/zookeeper/conf/zoo.cfg"), out);
        assertFalse(cluster().serve("Zookeeper").getConfigDefaultContentToMap("zoo.cfg").containsValue("node6:2888:3888"), out);
        assertEquals(3, cluster().serve("Zookeeper").getProcessHosts("ZkServer").size());
    }

    @ParameterizedTest
    @Order(6)
    @CsvSource({"HRegionServer,HBase,hbase-daemon.sh start regionserver,hbase-site.xml default,node6",
            "Broker,Kafka,kafka-start.sh,server.properties default,node6",
            "PrestoServerWorker,PrestoSQL,launcher start,config.properties worker,node3",
            "NodeManager,YARN,yarn --daemon start nodemanager,yarn-site.xml default,node6"})
    void scaleOutAndIn(String process, String serve, String start, String branch, String refusedHost) {
        // pkg names both the download and its folder under home, e.g. kafka gives home/kafka.
        String pkg = cluster().serve(serve).getPkg();
        String out = cluster().ok("expand " + process + " node6");
        assertTrue(out.contains("[agent] node6 download " + pkg + " " + version + " -> " + home + "/" + pkg), out);
        // Each version-specific agent line passed to the constructor must appear in this
        // scale-out.
        for (String step : scaleOutSteps) {
            assertTrue(out.contains(step), out);
        }
        assertTrue(out.contains(start), out);
        // branch holds a config file and a branch name, e.g. "server.properties default" gives the
        // command "config Kafka server.properties" and the branch default.
        String config = "config " + serve + " " + branch.split(" ")[0];
        String branches = cluster().ok(config);
        // node6 must sit inside that branch's bracketed host list and must appear only once in the
        // whole listing.
        assertTrue(branches.matches("(?s).*分支 " + branch.split(" ")[1] + " -> \\[[^]]*node6].*"), branches);
        assertEquals(1, branches.split("node6", -1).length - 1, branches);
        cluster().assertDeployed(serve);
        List<String> hosts = cluster().serve(serve).getProcessHosts(process).stream().map(AbstractHost::getName).toList();
        // Expanding onto refusedHost and shrinking every current host must each be refused, and
        // the host count must stay unchanged.
        String refused = cluster().run("expand " + process + " " + refusedHost, "shrink " + process + " " + String.join(" ", hosts));
        assertEquals(2, refused.split("错误: IllegalStateException", -1).length - 1, refused);
        assertEquals(hosts.size(), cluster().serve(serve).getProcessHosts(process).size());
        cluster().ok("shrink " + process + " node6");
        // Once node6 is shrunk out, it appears in no branch of that config.
        assertFalse(cluster().ok(config).contains("node6"));
        cluster().assertDeployed(serve);
    }

    @Test
    @Order(7)
    void gatesCloseWhenRangerIsDown() {
        // Ranger's web address is on node3, and downing node3 closes the HDFS authorization gate;
        // node3 is brought up again at the end.
        cluster().ok("down node3");
        assertTrue(cluster().ok("functions HDFS").contains("ACTIVEAUTHORITY 开启权限管理 不可用"));
        String out = cluster().run("call HDFS ACTIVEAUTHORITY");
        assertTrue(out.contains("错误: IllegalStateException: HDFS的功能ACTIVEAUTHORITY当前不可用"), out);
        cluster().ok("up node3");
    }
}
