/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp.core;

import cn.gsq.sdp.RpcRequest;
import cn.gsq.sdp.RpcRespond;
import cn.hutool.core.util.StrUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The agent on the cluster machines: prints each request and answers success, unless the host is
 * marked down; a servecheck it answers from the processes it knows to run. It notes which
 * processes run and which files were deployed on each host.
 */
public class RpcDriver {

    private final SdpManager manager;
    private final Consumer<String> out;
    private final Set<String> downHosts = new HashSet<>();
    private final Map<String, Set<String>> running = new HashMap<>();
    private final Map<String, Set<String>> files = new HashMap<>();

    RpcDriver(SdpManager manager, Consumer<String> out) {
        this.manager = manager;
        this.out = out;
    }

    public RpcRespond<String> execute(RpcRequest request) {
        RpcRespond<String> respond = answer(request.getHostname(), StrUtil.format("[agent] {} @ {}: {}",
                request.getHostname(), request.getWorkDir(), request.getCommand()));
        String[] words = request.getCommand().split(" ");
        return respond.isSuccess() && "./servecheck.sh".equals(words[0])
                ? manager.checkServe(StrUtil.unWrap(words[2], '\'')) : respond;
    }

    public void createKeytab(String kdcHost, String principal, String hostname, String uid) {
        answer(hostname, StrUtil.format("[agent] {} keytab {} (kdc {}, uid {})", hostname, principal, kdcHost, uid));
    }

    RpcRespond<String> answer(String hostname, String line) {
        if (downHosts.contains(hostname)) {
            out.accept(line + " -> 失败");
            return new RpcRespond<>(false, "主机" + hostname + "不可达", "主机" + hostname + "不可达");
        }
        out.accept(line);
        return new RpcRespond<>(true, "成功", "成功");
    }

    public void setDown(String hostname, boolean down) {
        if (down) {
            downHosts.add(hostname);
        } else {
            downHosts.remove(hostname);
        }
    }

    public boolean isDown(String hostname) {
        return downHosts.contains(hostname);
    }

    void setRunning(String hostname, String process, boolean on) {
        Set<String> set = running.computeIfAbsent(hostname, k -> new HashSet<>());
        if (on) {
            set.add(process);
        } else {
            set.remove(process);
        }
    }

    boolean isRunning(String hostname, String process) {
        return !isDown(hostname) && running.getOrDefault(hostname, Set.of()).contains(process);
    }

    /** Notes a file on a host: one the platform deployed, or one a script left there. */
    public void noteFile(String hostname, String path) {
        files.computeIfAbsent(hostname, k -> new HashSet<>()).add(path);
    }

    /** Forgets a noted file, one a script removed. */
    public void forgetFile(String hostname, String path) {
        files.getOrDefault(hostname, new HashSet<>()).remove(path);
    }

    boolean hasFile(String hostname, String path) {
        return files.getOrDefault(hostname, Set.of()).contains(path);
    }
}
