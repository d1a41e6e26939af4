/*
 * Runs the v5.3.1 jobs. The inherited RangerClusterJobs tests use the main cluster returned by
 * cluster(), while this class adds deployment, status and removal checks for both the main cluster
 * and the Kerby cluster, each built once from a script. The two lines passed to super must appear
 * in every v5.3.1 scale-out: the user script and the Kerberos client setup pointing at node3.
 */
package com.galrotix.gsq.libraries.v531;

import cn.gsq.sdp.core.Cluster;

import com.galrotix.gsq.libraries.RangerClusterJobs;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The v5.3.1 jobs, run through the console on one 存算分离 cluster, and Kerby in 主从分离. */
class V531JobsTest extends RangerClusterJobs {

    static Cluster cluster;
    static Cluster kerby;

    V531JobsTest() {
        super("v5.3.1", "[agent] node6 @ ./scripts: ./adduser.py",
                "[agent] node6 @ /usr/sdp/v5.3.1/kerberos: ./obin/krb5-client.sh 'node3'");
    }

    @Override
    protected Cluster cluster() {
        return cluster;
    }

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
    void deployKerbyLdapEventAndFlinkAccount() {
        // KdcAdmin lands on node3, which receives the kadmin keytab. The main script raised an
        // ldap_dns event and ran adduser.py for flink on node3.
        kerby.assertDeployed("Kerby");
        assertEquals("node3", kerby.serve("Kerby").getProcessHosts("KdcAdmin").get(0).getName());
        assertTrue(kerby.script().contains("[agent] node3 keytab kadmin/CORP.EXAMPLE"), kerby.script());
        assertTrue(cluster.script().contains("[event] GalaxyGeneralEvent(type=ldap_dns, payload=127.0.0.3)"), cluster.script());
        assertTrue(cluster.script().contains("./adduser.py 'flink' 'node3' 9012"), cluster.script());
    }

    @Test
    @Order(1)
    void mysqlStartsFromTheConfigsItDeployed() {
        String config = "/usr/sdp/v5.3.1/mysql-cluster/conf/config.ini";
        // The management node starts from the config.ini path it was given, and that file must
        // exist on node1.
        assertTrue(cluster.script().contains("[agent] node1 @ /usr/sdp/v5.3.1/mysql-cluster: ./bin/ndb_mgmd -f " + config), cluster.script());
        assertTrue(cluster.manager().getExpectHostByName("node1").isFileExist(config));
        assertTrue(cluster.ok("config MySQL config.ini").contains("NoOfReplicas=1\n"));
        // Exactly one branch line for redis_6380.conf appears in the whole script output.
        assertEquals(1, cluster.script().split("配置 redis_6380.conf 分支").length - 1);
        assertTrue(cluster.script().contains("./bin/ndbd --defaults-file=/usr/sdp/v5.3.1/mysql-cluster/conf/my.cnf"), cluster.script());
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
        // The Ranger database address must be a mysql URL on port 3307 with database ranger, where
        // the host part is any name without a colon or whitespace.
        assertTrue(ranger.matches("(?s).*数据库地址: mysql://[^:\\s]+:3307/ranger\n.*"), ranger);
        String hive = cluster.assertStatus("Hive", "可用");
        assertTrue(hive.contains("LDAP地址: ldap://node3:389"), hive);
        // The WebUI line is present but empty for both HDFS and YARN.
        assertTrue(cluster.assertStatus("HDFS", "可用").contains("WebUI: \n"));
        assertTrue(cluster.assertStatus("YARN", "可用").contains("WebUI: \n"));
    }

    @ParameterizedTest
    @Order(8)
    @ValueSource(strings = {"Redis", "MySQL", "Ranger", "Doris", "PrestoSQL", "Kafka", "Flink", "Spark", "HBase", "Hive",
            "YARN", "MapReduce", "HDFS", "Zookeeper", "Kerberos", "LDAP"})
    void remove(String serve) {
        // Removal runs from Redis through to Kerberos and LDAP, in the listed order.
        cluster.assertRemoved(serve);
    }

    @Test
    @Order(8)
    void removeKerby() {
        kerby.assertRemoved("Kerby");
    }
}
