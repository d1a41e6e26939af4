package com.galrotix.gsq.libraries.v531;

import cn.gsq.sdp.console.Cluster;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The v5.3.1 jobs, run through the console on one 存算分离 cluster, and Kerby in 主从分离. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class V531JobsTest {

    static Cluster cluster;
    static Cluster kerby;

    @BeforeAll
    static void install() {
        cluster = Cluster.of("v531.txt");
        kerby = Cluster.of("v531-ms.txt");
    }

    @ParameterizedTest
    @Order(1)
    @ValueSource(strings = {"Zookeeper", "HDFS", "YARN", "MapReduce", "HBase", "Hive", "Spark", "Kafka", "PrestoSQL",
            "Doris", "Flink", "Kerberos", "LDAP", "MySQL", "Ranger", "Redis"})
    void deploy(String serve) {
        cluster.assertDeployed(serve);
    }

    @Test
    @Order(1)
    void deployKerbyAndLdapEvent() {
        kerby.assertDeployed("Kerby");
        assertEquals("node3", kerby.serve("Kerby").getProcessHosts("KdcAdmin").get(0).getName());
        assertTrue(kerby.script().contains("[agent] node3 keytab kadmin/CORP.EXAMPLE"), kerby.script());
        assertTrue(cluster.script().contains("[event] GalaxyGeneralEvent(type=ldap_dns, payload=10.0.0.3)"), cluster.script());
    }

    @ParameterizedTest
    @Order(2)
    @ValueSource(strings = {"Zookeeper", "HDFS", "YARN", "MapReduce", "HBase", "Hive", "Spark", "Kafka", "PrestoSQL",
            "Doris", "Flink", "Kerberos", "LDAP", "MySQL", "Ranger", "Redis"})
    void status(String serve) {
        cluster.assertStatus(serve, "可用");
    }

    @Test
    @Order(2)
    void statusShowsWhatTheConfigsHold() {
        kerby.assertStatus("Kerby", "可用");
        String ranger = cluster.assertStatus("Ranger", "可用");
        assertTrue(ranger.contains("WEB地址: http://node3:6080"), ranger);
        assertTrue(ranger.matches("(?s).*数据库地址: mysql://[^:\\s]+:3307/ranger\n.*"), ranger);
        String hive = cluster.assertStatus("Hive", "可用");
        assertTrue(hive.contains("LDAP地址: ldap://node3:389"), hive);
    }

    @ParameterizedTest
    @Order(3)
    @CsvSource({"HDFS,hdfs,", "YARN,yarn,", "Hive,hive,node1 /usr/sdp/v5.3.1/hive/conf/hiveserver2-site.xml", "HBase,hbase,",
            "Kafka,kafka,", "PrestoSQL,presto,node3 /usr/sdp/v5.3.1/presto/etc/access-control.properties"})
    void authorizationOnAndOff(String serve, String policy, String pluginFile) {
        assertGates(serve, "可用", "不可用");
        cluster.ok("call " + serve + " ACTIVEAUTHORITY");
        assertTrue(cluster.manager().getSecurityCenter().getPolicies().containsKey(policy));
        if (pluginFile != null) {
            assertTrue(cluster.run("call " + serve + " INACTIVEAUTHORITY").contains("错误: IllegalStateException"));
            cluster.ok("file " + pluginFile);
        }
        assertGates(serve, "不可用", "可用");
        cluster.ok("call " + serve + " INACTIVEAUTHORITY");
        if (pluginFile == null) {
            assertGates(serve, "可用", "不可用");
        }
        cluster.assertDeployed(serve);
    }

    private static void assertGates(String serve, String on, String off) {
        String functions = cluster.ok("functions " + serve);
        assertTrue(functions.contains("ACTIVEAUTHORITY 开启权限管理 " + on + "\n"), functions);
        assertTrue(functions.contains("INACTIVEAUTHORITY 关闭权限管理 " + off + "\n"), functions);
    }

    @Test
    @Order(4)
    void restartKafkaBrokers() {
        String broker = cluster.ok("call Broker restart");
        assertTrue(broker.indexOf("[agent] node1 @ /usr/sdp/v5.3.1/kafka: ./bin/kafka-stop.sh")
                < broker.indexOf("[agent] node1 @ /usr/sdp/v5.3.1/kafka: ./bin/kafka-start.sh"), broker);
        assertTrue(cluster.ok("restart Kafka").contains("[agent] node4 @ /usr/sdp/v5.3.1/kafka: ./bin/kafka-start.sh"));
        cluster.assertDeployed("Kafka");
    }

    @Test
    @Order(5)
    void scaleDataNodeAndZkServer() {
        String out = cluster.ok("call DataNode EXPAND node6");
        assertTrue(out.contains("[agent] node6 @ /usr/sdp/v5.3.1/hadoop: ./bin/hdfs --daemon start datanode"), out);
        assertTrue(cluster.serve("HDFS").getConfigDefaultValueByKey("dfs.hosts", "content").contains("node6"));
        out = cluster.ok("call DataNode SHRINK node6");
        assertEquals("node6", cluster.serve("HDFS").getConfigDefaultValueByKey("dfs.hosts.exclude", "content"), out);
        assertEquals(4, cluster.serve("HDFS").getProcessHosts("DataNode").size());
        out = cluster.ok("call ZkServer EXPAND node6");
        assertTrue(cluster.serve("Zookeeper").getConfigDefaultContentToMap("zoo.cfg").containsValue("node6:2888:3888"), out);
        cluster.assertDeployed("Zookeeper");
        out = cluster.ok("call ZkServer SHRINK node6");
        assertFalse(cluster.serve("Zookeeper").getConfigDefaultContentToMap("zoo.cfg").containsValue("node6:2888:3888"), out);
        assertEquals(3, cluster.serve("Zookeeper").getProcessHosts("ZkServer").size());
    }

    @ParameterizedTest
    @Order(6)
    @CsvSource({"HRegionServer,HBase,hbase-daemon.sh start regionserver", "Broker,Kafka,kafka-start.sh",
            "PrestoServerWorker,PrestoSQL,launcher start", "NodeManager,YARN,yarn --daemon start nodemanager"})
    void scaleOut(String process, String serve, String start) {
        String out = cluster.ok("expand " + process + " node6");
        assertTrue(out.contains("[agent] node6 @ ./scripts: ./adduser.py"), out);
        assertTrue(out.contains(start), out);
        assertTrue(cluster.serve(serve).getProcessHosts(process).stream().anyMatch(h -> h.getName().equals("node6")));
        cluster.assertDeployed(serve);
    }

    @Test
    @Order(7)
    void gatesCloseWhenRangerIsDown() {
        cluster.ok("down node3");
        assertTrue(cluster.ok("functions HDFS").contains("ACTIVEAUTHORITY 开启权限管理 不可用"));
        String out = cluster.run("call HDFS ACTIVEAUTHORITY");
        assertTrue(out.contains("错误: IllegalStateException: HDFS的功能ACTIVEAUTHORITY当前不可用"), out);
        cluster.ok("up node3");
    }

    @ParameterizedTest
    @Order(8)
    @ValueSource(strings = {"Redis", "MySQL", "Ranger", "Doris", "PrestoSQL", "Kafka", "Flink", "Spark", "HBase", "Hive",
            "YARN", "MapReduce", "HDFS", "Zookeeper", "Kerberos", "LDAP"})
    void remove(String serve) {
        cluster.assertRemoved(serve);
    }

    @Test
    @Order(8)
    void removeKerby() {
        kerby.assertRemoved("Kerby");
    }
}
