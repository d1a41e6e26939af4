/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp.core;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.WebUI;
import cn.gsq.sdp.core.annotation.Serve;
import cn.hutool.core.util.StrUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** One component of the platform. Name = class simple name. */
public abstract class AbstractServe {

    protected SdpManager sdpManager;
    final List<AbstractProcess<AbstractHost>> processes = new ArrayList<>();
    final List<AbstractConfig> configs = new ArrayList<>();
    boolean installed;

    protected void initServe(Blueprint.Serve serve) {
    }

    protected void extendProperties(Map<String, String> properties) {
    }

    /** Success when every process runs on all its hosts. */
    public RpcRespond<String> isServeAvailable() {
        boolean up = processes.stream().allMatch(AbstractProcess::isAvailable);
        String message = up ? "服务可用" : "存在未运行的进程";
        return new RpcRespond<>(up, message, message);
    }

    public List<WebUI> getWebUIs() {
        return new ArrayList<>();
    }

    /** Authorization on; offered as the function ACTIVEAUTHORITY where a serve overrides it. */
    public void activeAuthority() {
    }

    /** Authorization off; offered as the function INACTIVEAUTHORITY where a serve overrides it. */
    public void inactiveAuthority() {
    }

    protected void callbackServe() {
    }

    protected void afterInstall(Blueprint.Serve serve) {
    }

    protected void afterRecover() {
    }

    /**
     * Installs the serve on the planned hosts: configs built and deployed, appended configs copied,
     * processes installed and started, then the after-install steps.
     */
    public void install(Blueprint.Serve blueprint) {
        processes.forEach(p -> {
            p.hostnames.clear();
            p.addHosts(blueprint.getProcessByName(p.getName()).getHostnames().toArray(new String[0]));
        });
        initServe(blueprint);
        for (AbstractConfig config : configs) {
            Map<String, Map<String, String>> templates = new LinkedHashMap<>();
            for (String branch : config.getAnnotation().branches()) {
                templates.put(branch, sdpManager.template(getName(), config));
            }
            config.branches.clear();
            config.initContents(templates, blueprint).forEach(b -> config.branches.put(b.getBranchName(), b));
            sdpManager.printConfig(config);
            config.deploy();
        }
        for (String append : getAnnotation().appends()) {
            String[] part = append.split(":");
            AbstractConfig source = sdpManager.getConfigByName(part[0], part[1]);
            String path = sdpManager.getHome() + "/" + StrUtil.removeSuffix(part[3], "/") + "/" + part[1];
            new LinkedHashSet<>(blueprint.getAllProcessHostnames()).forEach(host -> sdpManager.deployFile(host, path));
            sdpManager.print(StrUtil.format("{} 追加 {} 的 {}({}) -> {}", getName(), part[0], part[1],
                    source.getBranchContent(part[2]) == null ? "无此分支" : part[2], path));
        }
        for (AbstractProcess<AbstractHost> process : processes) {
            process.initProcess();
            for (AbstractHost host : process.getHosts()) {
                if (!host.isProcessActive(process)) {
                    host.startProcess(process);
                }
            }
        }
        afterInstall(blueprint);
        installed = true;
        callbackServe();
    }

    Serve getAnnotation() {
        return getClass().getAnnotation(Serve.class);
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public String getPkg() {
        return getAnnotation().pkg();
    }

    public SdpManager getSdpManager() {
        return sdpManager;
    }

    /** All hosts running any process of the serve. */
    public Set<AbstractHost> getHosts() {
        return processes.stream().flatMap(p -> p.hostnames.stream()).sorted().distinct()
                .map(name -> (AbstractHost) sdpManager.getExpectHostByName(name))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public AbstractProcess<AbstractHost> getProcessByName(String processName) {
        return processes.stream().filter(p -> p.getName().equals(processName)).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    public <H extends AbstractHost> AbstractProcess<H> getProcessByNameForImpl(String processName) {
        return (AbstractProcess<H>) (AbstractProcess<?>) getProcessByName(processName);
    }

    public List<AbstractHost> getProcessHosts(String processName) {
        return getProcessByName(processName).getHosts();
    }

    public List<AbstractProcess<AbstractHost>> getProcesses() {
        return Collections.unmodifiableList(processes);
    }

    public AbstractConfig getConfigByName(String configName) {
        return configs.stream().filter(c -> c.getName().equals(configName)).findFirst().orElse(null);
    }

    public List<AbstractConfig> getAllConfigs() {
        return Collections.unmodifiableList(configs);
    }

    public Map<String, String> getConfigDefaultContentToMap(String configName) {
        return getConfigByName(configName).getDefaultBranchContent();
    }

    public Map<String, String> getConfigBranchContentToMap(String configName, String branch) {
        return getConfigByName(configName).getBranchContent(branch);
    }

    public String getConfigDefaultValueByKey(String configName, String key) {
        return getConfigDefaultContentToMap(configName).get(key);
    }

    /** Merges into the default branch and redeploys it. */
    public void updateConfigDefault(String configName, Map<String, String> content) {
        AbstractConfig config = getConfigByName(configName);
        config.getDefaultBranchContent().putAll(new LinkedHashMap<>(content));
        config.deploy();
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isAvailable() {
        RpcRespond<String> respond = isServeAvailable();
        return respond != null && respond.isSuccess();
    }

    public int getTimes() {
        return 20;
    }

    public void start() {
        processes.forEach(AbstractProcess::start);
    }

    public void stop() {
        List<AbstractProcess<AbstractHost>> reversed = new ArrayList<>(processes);
        Collections.reverse(reversed);
        reversed.forEach(AbstractProcess::stop);
    }

    public synchronized void restart() {
        stop();
        start();
    }
}
