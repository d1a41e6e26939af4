package cn.gsq.sdp.core;

import cn.gsq.sdp.console.Console;
import cn.hutool.core.io.resource.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A console session driven by a test: commands in, printed lines out. */
public class Cluster {

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final Console console = new Console(new PrintStream(buffer, true, StandardCharsets.UTF_8));
    /** What the script printed. */
    private String script;

    /** Runs a script of tests/resources/cluster and checks that no line of it ended in an error. */
    public static Cluster of(String script) {
        Cluster cluster = new Cluster();
        cluster.script = cluster.ok(ResourceUtil.readUtf8Str("cluster/" + script).split("\n"));
        return cluster;
    }

    /** Runs commands that must all succeed; returns what they printed. */
    public String ok(String... commands) {
        String out = run(commands);
        assertFalse(out.contains("错误: "), out);
        return out;
    }

    /** Runs commands; returns what they printed, error lines included. */
    public String run(String... commands) {
        buffer.reset();
        Arrays.stream(commands).forEach(console::execute);
        return buffer.toString(StandardCharsets.UTF_8);
    }

    public String script() {
        return script;
    }

    public SdpManager manager() {
        return console.getManager();
    }

    public AbstractServe serve(String name) {
        return manager().getServeByName(name);
    }

    /** Checks that the serve's configs stand on their hosts and every process runs on each of its hosts. */
    public void assertDeployed(String serve) {
        assertTrue(serve(serve).isInstalled(), serve);
        serve(serve).getAllConfigs().forEach(config -> config.branches.values().forEach(branch -> branch.getHostnames()
                .forEach(host -> assertTrue(manager().getExpectHostByName(host).isFileExist(config.getFilePath()), config.getName()))));
        for (AbstractProcess<AbstractHost> process : serve(serve).getProcesses()) {
            assertFalse(process.getHosts().isEmpty(), process.getName());
            process.getHosts().forEach(host -> assertTrue(host.isProcessActive(process), process.getName() + "@" + host.getName()));
        }
    }

    /** Removes the serve and checks that none of its processes runs any more. */
    public void assertRemoved(String serve) {
        List<AbstractHost> hosts = List.copyOf(serve(serve).getHosts());
        String out = ok("uninstall " + serve);
        assertFalse(serve(serve).isInstalled());
        assertEquals(0, serve(serve).getHosts().size());
        for (AbstractProcess<AbstractHost> process : serve(serve).getProcesses()) {
            hosts.forEach(host -> assertFalse(host.isProcessActive(process), process.getName()));
        }
        assertTrue(out.contains("== " + serve + " 已卸载"), out);
    }

    /** Status of the serve: its name, availability, and one line per process and host. */
    public String assertStatus(String serve, String availability) {
        String out = ok("status " + serve);
        assertTrue(out.contains("名称: " + serve), out);
        assertTrue(out.contains("可用性: " + availability), out);
        for (AbstractProcess<AbstractHost> process : serve(serve).getProcesses()) {
            for (AbstractHost host : process.getHosts()) {
                assertTrue(out.contains("进程 " + process.getName() + " @ " + host.getName() + ": 运行中"), out);
            }
        }
        return out;
    }
}
