/*
 * Runs the v5.3.0 jobs by @Order against two clusters that the classpath scripts v530.txt and
 * v530-ms.txt build once for the whole class. The main cluster holds the big-data serves, and the
 * master-slave cluster holds Redis and MySQL. The orders are: 1 deployment, 2 status, 3
 * authorization and Kafka restart, 4 scaling, 5 availability with stopped serves and down hosts,
 * and 6 removal from Kibana down to Zookeeper. Both clusters are static, so state carries forward;
 * the NodeManager added on node6 at order 4, for example, is still there at removal.
 */
package com.galrotix.gsq.libraries.v530;

import cn.gsq.sdp.core.Cluster;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The v5.3.0 jobs, run through the console on one 存算分离 cluster and one 主从分离 cluster. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class V530JobsTest {

    static Cluster cluster;
    static Cluster masterSlave;

    /**
     * Cluster.of fails setup if any line of either script prints an error.
     */
    @BeforeAll
    static void install() {
        cluster = Cluster.of("v530.txt");
        masterSlave = Cluster.of("v530-ms.txt");
    }

    /**
     * Order 1 only reads what the scripts deployed, checking configs on their hosts and running
     * processes.
     */
    @ParameterizedTest
    @Order(1)
    @ValueSource(strings = {"Zookeeper", "HDFS", "YARN", "MapReduce", "HBase", "Hive", "Spark", "Kafka", "PrestoSQL",
            "Doris", "Elasticsearch", "Kibana"})
    void deploy(String serve) {
        cluster.assertDeployed(serve);
    }

    @ParameterizedTest
    @Order(1)
    @ValueSource(strings = {"Redis", "MySQL"})
    void deployMasterSlave(String serve) {
        masterSlave.assertDeployed(serve);
    }

    @ParameterizedTest
    @Order(2)
    @ValueSource(strings = {"Zookeeper", "HDFS", "YARN", "MapReduce", "HBase", "Hive", "Spark", "Kafka", "PrestoSQL",
            "Doris", "Elasticsearch", "Kibana"})
    void status(String serve) {
        // Availability must read 可用, and assertStatus also requires a running line for every
        // process and host.
        cluster.assertStatus(serve, "可用");
    }

    @Test
    @Order(2)
    void statusShowsWhatTheConfigsHold() {
        String hdfs = cluster.assertStatus("HDFS", "可用");
        // Status lines are filled from the configs: the ZK quorum, replication 2 and four
        // DataNodes.
        assertTrue(hdfs.contains("ZK地址: node1:2181,node2:2181,node3:2181"), hdfs);
        assertTrue(hdfs.contains("副本数: 2") && hdfs.contains("数据节点个数: 4"), hdfs);
        String presto = cluster.assertStatus("PrestoSQL", "可用");
        assertTrue(presto.contains("WEB地址: http://node3:8145") && presto.contains("Metastore地址: thrift://node1:9083"), presto);
        String mysql = masterSlave.assertStatus("MySQL", "可用");
        // In the master-slave cluster, SQLNode sits on node4.
        assertTrue(mysql.contains("SQLNode @ node4"), mysql);
        assertTrue(masterSlave.ok("config MySQL config.ini").contains("NoOfReplicas=1\n"));
        // Redis reports the availability 服务未给出回答 rather than 可用, yet its server on node4 is still
        // listed as running.
        assertTrue(masterSlave.assertStatus("Redis", "服务未给出回答").contains("RedisServer @ node4"));
        // config.ini holds a [mysqld] section for node4 with nodeid 6.
        assertTrue(masterSlave.ok("config MySQL config.ini").contains("[mysqld]\nHostName=node4\nnodeid=6"));
        String doris = cluster.assertStatus("Doris", "可用");
        assertTrue(doris.contains("进程 PaloBe @ node4: 运行中 端口 9060 日志 /usr/sdp/v5.3.0/doris/doris_be/log/be.INFO"), doris);
        // The BE start line is read from the output that Cluster.of captured while running the
        // script, not from this test's commands.
        assertTrue(cluster.script().contains("[agent] node4 @ /usr/sdp/v5.3.0/doris/doris_be: ./bin/start_be.sh --daemon"));
        String es = cluster.ok("config Elasticsearch elasticsearch.yml");
        // The elasticsearch.yml listing gives seed hosts on port 9300 and master names node1 to
        // node3.
        assertTrue(es.contains("seeds ['node1:9300','node2:9300','node3:9300'] masters ['node1','node2','node3']\n"), es);
    }

    @Test
    @Order(3)
    void authorizationEndsInTheCodesOwnErrorWithoutRanger() {
        // With no Ranger serve on this cluster, each call is expected to print a
        // NullPointerException that mentions ranger, and Hive and Kafka must stay deployed
        // afterwards.
        for (String call : new String[]{"call Hive ACTIVEAUTHORITY", "call Hive INACTIVEAUTHORITY",
                "call Kafka ACTIVEAUTHORITY", "call Kafka INACTIVEAUTHORITY"}) {
            String out = cluster.run(call);
            assertTrue(out.contains("错误: NullPointerException") && out.contains("\"ranger\" is null"), out);
        }
        cluster.assertDeployed("Hive");
        cluster.assertDeployed("Kafka");
    }

    @Test
    @Order(3)
    void restartKafkaBrokers() {
        String broker = cluster.ok("call Broker restart");
        assertTrue(broker.contains("[agent] node4 @ /usr/sdp/v5.3.0/kafka: ./bin/kafka-stop.sh"), broker);
        // On this version the broker starts through nokrb5-start.sh, which must come after the
        // stop.
        assertTrue(broker.indexOf("kafka-stop.sh") < broker.indexOf("nokrb5-start.sh"), broker);
        String kafka = cluster.ok("restart Kafka");
        // A full restart must run nokrb5-start.sh exactly four times; the split limit of -1 makes
        // the piece count minus one equal the number of occurrences.
        assertEquals(4, kafka.split("nokrb5-start.sh", -1).length - 1, kafka);
        cluster.assertDeployed("Kafka");
    }

    @Test
    @Order(4)
    void scaleDataNode() {
        String out = cluster.ok("call DataNode EXPAND node6");
        assertTrue(out.contains("[agent] node6 download hadoop v5.3.0 -> /usr/sdp/v5.3.0/hadoop"), out);
        assertTrue(out.contains("[agent] node1 @ /usr/sdp/v5.3.0/hadoop: ./obin/refresh-nodes.sh"), out);
        // Compares dfs.hosts after sorting its lines, so the order in which hosts were written
        // does not matter.
        assertEquals("node1\nnode2\nnode3\nnode4\nnode6", sortedLines(cluster.serve("HDFS").getConfigDefaultValueByKey("dfs.hosts", "content")));
        cluster.assertDeployed("HDFS");
        out = cluster.ok("call DataNode SHRINK node6");
        // A shrink stops the daemon on node6, moves node6 into dfs.hosts.exclude and out of
        // dfs.hosts, and leaves four DataNodes.
        assertTrue(out.contains("[agent] node6 @ /usr/sdp/v5.3.0/hadoop: ./bin/hdfs --daemon stop datanode"), out);
        assertEquals("node6", cluster.serve("HDFS").getConfigDefaultValueByKey("dfs.hosts.exclude", "content"));
        assertFalse(cluster.serve("HDFS").getConfigDefaultValueByKey("dfs.hosts", "content").contains("node6"));
        assertEquals(4, cluster.serve("HDFS").getProcessHosts("DataNode").size());
    }

    @Test
    @Order(4)
    void scaleZkServer() {
        String out = cluster.ok("call ZkServer EXPAND node6");
        assertTrue(out.contains("[agent] node6 download zookeeper v5.3.0 -> /usr/sdp/v5.3.0/zookeeper"), out);
        // node6 joins zoo.cfg as server.4, and the expand also restarts HDFS.
        assertEquals("node6:2888:3888", cluster.serve("Zookeeper").getConfigDefaultValueByKey("zoo.cfg", "server.4"), out);
        assertTrue(out.contains("[agent] node6 @ /usr/sdp/v5.3.0/zookeeper: ./bin/zkServer.sh start") && out.contains("重启hdfs..."), out);
        cluster.assertDeployed("Zookeeper");
        out = cluster.ok("call ZkServer SHRINK node1");
        // Removing node1 reinstalls the remaining servers with new ids: node2 gets 1 and node6
        // gets 3, matching server.3 in zoo.cfg.
        assertTrue(out.contains("[agent] node2 @ /usr/sdp/v5.3.0/zookeeper: ./obin/install.sh '/data/zookeeper' 1 ")
                && out.contains("[agent] node6 @ /usr/sdp/v5.3.0/zookeeper: ./obin/install.sh '/data/zookeeper' 3 "), out);
        assertEquals("node6:2888:3888", cluster.serve("Zookeeper").getConfigDefaultValueByKey("zoo.cfg", "server.3"), out);
        // node1 is added back before node6 is removed, so ZkServer ends on three hosts.
        cluster.ok("call ZkServer EXPAND node1");
        out = cluster.ok("call ZkServer SHRINK node6");
        assertTrue(out.contains("[agent] node6 @ /usr/sdp/v5.3.0/zookeeper: ./bin/zkServer.sh stop"), out);
        assertFalse(cluster.serve("Zookeeper").getConfigDefaultContentToMap("zoo.cfg").containsValue("node6:2888:3888"));
        // HDFS, restarted along with the Zookeeper changes, must still be fully deployed.
        cluster.assertDeployed("HDFS");
    }

    @Test
    @Order(4)
    void scaleOutNodeManager() {
        // Nothing later shrinks this NodeManager, so node6 keeps it through removal.
        String out = cluster.ok("expand NodeManager node6");
        assertTrue(out.contains("[agent] node6 @ /usr/sdp/v5.3.0/hadoop: ./bin/yarn --daemon start nodemanager"), out);
        assertTrue(cluster.serve("YARN").getProcessHosts("NodeManager").stream().anyMatch(h -> h.getName().equals("node6")));
        cluster.assertDeployed("YARN");
    }

    @Test
    @Order(5)
    void availabilityWhenStoppedOrNoHostIsActive() {
        // The availability line of a stopped serve names each of its processes as not running.
        String out = cluster.ok("stop HDFS", "status HDFS");
        assertTrue(out.contains("可用性: 不可用 进程JournalNode,NameNode,Zkfc,DataNode均未运行"), out);
        cluster.ok("start HDFS");
        cluster.assertStatus("HDFS", "可用");
        // With node1 to node4 down, status reports that no node is available and a Kafka restart
        // fails on its agent calls. Bringing the hosts up and restarting Kafka restores the
        // cluster before removal.
        cluster.ok("down node1", "down node2", "down node3", "down node4");
        out = cluster.ok("status HDFS");
        assertTrue(out.contains("可用性: 不可用 节点均不可用"), out);
        out = cluster.run("restart Kafka");
        assertTrue(out.contains("-> 失败") && out.contains("错误: "), out);
        cluster.ok("up node1", "up node2", "up node3", "up node4", "restart Kafka");
    }

    @ParameterizedTest
    @Order(6)
    @ValueSource(strings = {"Kibana", "Elasticsearch", "Doris", "PrestoSQL", "Kafka", "Spark", "Hive", "HBase", "MapReduce",
            "YARN", "HDFS", "Zookeeper"})
    void remove(String serve) {
        // JUnit runs the values in the listed order, so Kibana is removed first and Zookeeper
        // last.
        cluster.assertRemoved(serve);
    }

    @ParameterizedTest
    @Order(6)
    @ValueSource(strings = {"MySQL", "Redis"})
    void removeMasterSlave(String serve) {
        masterSlave.assertRemoved(serve);
    }

    /**
     * Sorts and removes duplicate lines through a TreeSet, then joins them with newlines; for
     * example, "node6\nnode1" gives "node1\nnode6".
     */
    private static String sortedLines(String text) {
        return String.join("\n", new java.util.TreeSet<>(java.util.Arrays.asList(text.split("\n"))));
    }
}
