/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp.core;

import cn.gsq.sdp.Resource;
import cn.gsq.sdp.RpcRequest;
import cn.gsq.sdp.RpcRespond;
import cn.hutool.core.util.StrUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** One cluster machine, with the groups of the deployment mode it belongs to. */
public abstract class AbstractHost {

    protected String hostname;
    protected SdpManager sdpManager;
    protected RpcDriver rpcDriver;
    protected ResourceDriver resourceDriver;
    private final List<String> groups;
    String address = "127.0.0.1";

    protected AbstractHost(String hostname, List<String> groups) {
        this.hostname = hostname;
        this.groups = new ArrayList<>(groups);
    }

    public String getName() {
        return hostname;
    }

    public String getHostname() {
        return hostname;
    }

    List<String> getGroups() {
        return groups;
    }

    String getAddress() {
        return address;
    }

    public boolean isHostActive() {
        return !rpcDriver.isDown(hostname);
    }

    /** True where a running process of this host has that port. */
    public boolean isOpen(int port) {
        return sdpManager.getProcesses().stream().anyMatch(p -> p.hostnames.contains(hostname)
                && isProcessActive(p) && Objects.equals(p.getPort(), port));
    }

    /** True for files the platform deployed on this host. */
    public boolean isFileExist(String path) {
        return rpcDriver.hasFile(hostname, path);
    }

    public boolean isProcessActive(AbstractProcess<?> process) {
        return rpcDriver.isRunning(hostname, process.getName());
    }

    public void startProcess(AbstractProcess<?> process) {
        run(process, process.getAnnotation().start());
        rpcDriver.setRunning(hostname, process.getName(), true);
    }

    public void stopProcess(AbstractProcess<?> process) {
        run(process, process.getAnnotation().stop());
        rpcDriver.setRunning(hostname, process.getName(), false);
    }

    private void run(AbstractProcess<?> process, String command) {
        RpcRespond<String> respond = rpcDriver.execute(RpcRequest.createRequest(hostname,
                sdpManager.getHome() + process.getAnnotation().home(), command));
        if (!respond.isSuccess()) {
            throw new IllegalStateException(StrUtil.format("主机{}执行{}命令失败: {}", hostname, process.getName(), respond.getContent()));
        }
    }

    /** Downloads a serve package into the install root of this host. */
    public void downloadPackage(String version, String pkg) {
        resourceDriver.download(new Resource(version, pkg, hostname, sdpManager.getHome() + "/" + pkg));
    }

    /** Downloads a named resource of this version into the install root of this host. */
    public void downloadResource(String name) {
        downloadPackage(sdpManager.getVersion(), name);
    }
}
