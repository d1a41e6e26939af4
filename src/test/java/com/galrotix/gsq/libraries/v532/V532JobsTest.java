/*
 * Checks the v5.3.2 jobs on one shared cluster built from v532.txt. Each of the fourteen serves is
 * asserted deployed, then available with the status values its configs hold, and finally removed,
 * with Kerby taken out last. The cluster is built once before any test and held in a static field,
 * which the inherited checks reach through cluster().
 */
package com.galrotix.gsq.libraries.v532;

import cn.gsq.sdp.core.Cluster;

import com.galrotix.gsq.libraries.RangerClusterJobs;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The v5.3.2 jobs, run through the console on one SCIsolateMode cluster. */
class V532JobsTest extends RangerClusterJobs {

    /**
     * Static because JUnit makes a new test instance per method by default; install() fills it
     * once for all of them.
     */
    static Cluster cluster;

    V532JobsTest() {
        super("v5.3.2", "[agent] node6 download kerby v5.3.2");
    }

    @Override
    protected Cluster cluster() {
        return cluster;
    }

    @BeforeAll
    static void install() {
        cluster = Cluster.of("v532.txt");
    }

    @ParameterizedTest
    @Order(1)
    @ValueSource(strings = {"Zookeeper", "HDFS", "YARN", "MapReduce", "HBase", "Hive", "Spark", "Kafka", "PrestoSQL",
            "Flink", "Kerby", "MySQL", "Ranger", "Redis"})
    void deploy(String serve) {
        cluster.assertDeployed(serve);
    }

    @Test
    @Order(1)
    void deployKerbyFirstWithItsKeytabs() {
        // Kerby's installed marker must come before Zookeeper's install heading in the script,
        // which shows Kerby goes in first.
        assertTrue(cluster.script().indexOf("== Kerby 已安装") < cluster.script().indexOf("== 安装 Zookeeper"));
        assertTrue(cluster.script().contains("[agent] node3 keytab kadmin/GALROTIX.COM"), cluster.script());
        assertEquals("node3", cluster.serve("Kerby").getProcessHosts("KdcAdmin").get(0).getName());
    }

    @ParameterizedTest
    @Order(2)
    @ValueSource(strings = {"Zookeeper", "HDFS", "YARN", "MapReduce", "HBase", "Hive", "Spark", "Kafka", "PrestoSQL",
            "Flink", "Kerby", "MySQL", "Ranger", "Redis"})
    void status(String serve) {
        cluster.assertStatus(serve, "可用");
    }

    @Test
    @Order(2)
    void statusShowsWhatTheConfigsHold() {
        String ranger = cluster.assertStatus("Ranger", "可用");
        assertTrue(ranger.contains("WEB地址: http://node3:6080"), ranger);
        // The (?s) flag lets .* span lines; the address line must end right after /ranger, with
        // any host name and port 3307.
        assertTrue(ranger.matches("(?s).*数据库地址: mysql://[^:\\s]+:3307/ranger\n.*"), ranger);
        String kafka = cluster.assertStatus("Kafka", "可用");
        assertTrue(kafka.contains("数据目录: /data/kafka"), kafka);
        // "WebUI: " followed at once by a newline means HDFS shows an empty web UI value.
        assertTrue(cluster.assertStatus("HDFS", "可用").contains("WebUI: \n"));
        assertTrue(cluster.ok("config MySQL config.ini").contains("NoOfReplicas=1\n"));
    }

    @ParameterizedTest
    @Order(8)
    @ValueSource(strings = {"Redis", "MySQL", "Ranger", "PrestoSQL", "Kafka", "Flink", "Spark", "HBase", "Hive",
            "YARN", "MapReduce", "HDFS", "Zookeeper", "Kerby"})
    void remove(String serve) {
        // Values run in the listed order, so Kerby, whose install comes first, is removed last.
        cluster.assertRemoved(serve);
    }
}
