/*
 * Drives the console through fresh Cluster sessions to check the rules that the job tests rest on.
 * Processes are placed by the host groups of the chosen mode, and placement that breaks a group's
 * host count or a process minimum is refused. A down host makes its agent call fail, and an
 * availability gate blocks its function. Each bad command prints one error line while later
 * commands still run. Every test builds its own session, so no state passes between tests.
 */
package cn.gsq.sdp.console;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.Cluster;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The console's own rules that the jobs rest on: placement by mode, refusals, down hosts, gates, mistakes. */
class ConsoleTest {

    /**
     * Sets the version before anything else, since commands run before a version is chosen fail,
     * as the first check in eachMistakePrintsOneErrorLineAndGoesOn shows.
     */
    private static Cluster v530(String... hosts) {
        Cluster cluster = new Cluster();
        cluster.ok("version v5.3.0", "mode 存算分离");
        cluster.ok(hosts);
        return cluster;
    }

    @Test
    void placesProcessesByTheGroupsOfTheChosenMode() {
        Cluster cluster = v530("host node1 MASTER,COMMON,DATA", "host node2 MASTER,COMMON,DATA", "host node3 COMMON,DATA,WEB",
                "host node6", "set HDFS hdfs-site.xml dfs.namenode.name.dir=/data/nn");
        // Installing HDFS installs Zookeeper as a dependency first, so Zookeeper's installed
        // header must come before the HDFS install header.
        String out = cluster.ok("install HDFS");
        assertTrue(out.indexOf("== Zookeeper 已安装") < out.indexOf("== 安装 HDFS"), "dependency first: " + out);
        assertEquals(List.of("node1", "node2"), names(cluster, "HDFS", "NameNode"));
        assertEquals(List.of("node1", "node2", "node3"), names(cluster, "HDFS", "DataNode"));
        // node6 has no groups, so it gets no process command (no "@" agent line), yet it still
        // receives the shared core-site.xml.
        assertFalse(out.contains("[agent] node6 @"), out);
        assertTrue(out.contains("[agent] node6 部署 /usr/sdp/v5.3.0/hadoop/etc/hadoop/core-site.xml"), out);
        // The second NameNode host runs the standby install script with the dfs.namenode.name.dir
        // value set above as its argument.
        assertTrue(out.contains("[agent] node2 @ /usr/sdp/v5.3.0/hadoop: ./obin/hdfs-standbynamenode-install.sh '/data/nn'"), out);
        // Uses run rather than ok because this install must print an error: RedisServer has no
        // group in this mode.
        String refused = cluster.run("install Redis");
        assertTrue(refused.contains("错误: IllegalStateException: 进程RedisServer在模式SCIsolateMode下没有分组"), refused);
    }

    @Test
    void refusesPlacementAgainstGroupAndProcessRules() {
        Cluster cluster = v530("host node1 MASTER,COMMON,OLAP", "host node2 MASTER,COMMON", "host node3 WEB,OLAP");
        String out = cluster.run("install Zookeeper");
        // Only node1 and node2 carry COMMON, so the Zookeeper install is refused and the serve
        // stays uninstalled.
        assertTrue(out.contains("错误: IllegalStateException: 分组COMMON需要3到-1台主机, 现有2台"), out);
        assertFalse(cluster.serve("Zookeeper").isInstalled());
        // Calls plan directly so the refusal surfaces as an exception: no host can take
        // PrestoServerMaster.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> cluster.manager().plan(cluster.serve("PrestoSQL")));
        assertEquals("进程PrestoServerMaster需要至少1台主机, 可放置0台 (@Process.min)", e.getMessage());
    }

    @Test
    void excludedProcessesShareNoHost() {
        Cluster cluster = new Cluster();
        cluster.ok("version v5.3.0", "mode MasterSlaveSeparation", "host node1 COMMON", "host node2 COMMON", "host node3 COMMON,WEB");
        Blueprint.Serve plan = cluster.manager().plan(cluster.serve("MySQL"));
        // ManagementNode and NDataNode both get node1 and node2, while SQLNode gets only node3, a
        // host that neither of the other two uses.
        assertEquals(List.of("node1", "node2"), plan.getProcessByName("ManagementNode").getHostnames());
        assertEquals(List.of("node1", "node2"), plan.getProcessByName("NDataNode").getHostnames());
        assertEquals(List.of("node3"), plan.getProcessByName("SQLNode").getHostnames());
        Cluster twoExcludes = new Cluster();
        twoExcludes.ok("version v5.3.1", "mode SCIsolateMode", "host oak MASTER,COMMON,DATA,TASK", "host elm MASTER,COMMON,DATA,TASK",
                "host ash COMMON,DATA,TASK", "host cedar DATA,TASK", "host birch WEB");
        plan = twoExcludes.manager().plan(twoExcludes.serve("MySQL"));
        // Host names come back in name order (elm before oak) rather than in the order the hosts
        // were added, and SQLNode goes to cedar, which holds neither of the other MySQL processes.
        assertEquals(List.of("elm", "oak"), plan.getProcessByName("ManagementNode").getHostnames());
        assertEquals(List.of("ash", "elm", "oak"), plan.getProcessByName("NDataNode").getHostnames());
        assertEquals(List.of("cedar"), plan.getProcessByName("SQLNode").getHostnames());
    }

    @Test
    void aDownHostAnswersFailure() {
        // node2 is marked down before the install, so its agent call reports failure and the
        // install ends in a ScriptRunningException.
        Cluster cluster = v530("host node1 COMMON", "host node2 COMMON", "host node3 COMMON", "down node2");
        String out = cluster.run("install Zookeeper");
        assertTrue(out.contains("[agent] node2 @ /usr/sdp/v5.3.0/zookeeper: ./obin/install.sh 'null' 2 > ologs/install.log 2>&1 -> 失败"), out);
        assertTrue(out.contains("错误: ScriptRunningException: "), out);
        // The failed call leaves node2 inactive until the up command makes it active again.
        assertFalse(cluster.manager().getExpectHostByName("node2").isHostActive());
        cluster.ok("up node2");
        assertTrue(cluster.manager().getExpectHostByName("node2").isHostActive());
    }

    @Test
    void anAvailableGateRefusesItsFunction() {
        Cluster cluster = new Cluster();
        cluster.ok("version v5.3.1", "mode SCIsolateMode");
        // On a new v5.3.1 session with no hosts, the listing already marks ACTIVEAUTHORITY
        // unavailable, and calling it is refused with the @Available message.
        assertTrue(cluster.ok("functions HDFS").contains("ACTIVEAUTHORITY 开启权限管理 不可用"));
        String out = cluster.run("call HDFS ACTIVEAUTHORITY");
        assertTrue(out.contains("错误: IllegalStateException: HDFS的功能ACTIVEAUTHORITY当前不可用 (@Available)"), out);
    }

    @Test
    void eachMistakePrintsOneErrorLineAndGoesOn() {
        Cluster cluster = new Cluster();
        // Before any version is chosen, even status fails with a prompt to pick one.
        assertTrue(cluster.run("status HDFS").contains("错误: IllegalStateException: 请先用 version 选择版本"));
        String out = cluster.run("version v9", "version v5.3.0", "frobnicate", "mode", "install Nothing", "call DataNode NOPE",
                "set HDFS nothing.xml a=b", "uninstall Kibana", "host node1 MASTER");
        // Of the nine commands, only version v5.3.0 and the final host command succeed, so exactly
        // seven error prefixes appear. The split limit of -1 keeps trailing empty pieces, so the
        // count is the number of pieces minus one.
        assertEquals(7, out.split("错误: ", -1).length - 1, out);
        assertTrue(out.contains("没有版本v9") && out.contains("未知命令 frobnicate") && out.contains("参数个数不对")
                && out.contains("没有服务Nothing") && out.contains("DataNode没有功能NOPE") && out.contains("没有配置HDFS nothing.xml") && out.contains("服务Kibana未安装"), out);
        // The session goes on after errors, so the last command still ends with the completion
        // line.
        assertTrue(out.endsWith("> host node1 MASTER\n完成\n"), out);
    }

    /**
     * Gives the names of the hosts that run the process in the serve, in the order getProcessHosts
     * returns them.
     */
    private static List<String> names(Cluster cluster, String serve, String process) {
        return cluster.serve(serve).getProcessHosts(process).stream().map(h -> h.getName()).toList();
    }
}
