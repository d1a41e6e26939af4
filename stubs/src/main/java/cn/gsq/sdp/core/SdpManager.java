/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp.core;

import cn.gsq.common.config.GalaxySpringUtil;
import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.WebUI;
import cn.gsq.sdp.core.annotation.Available;
import cn.gsq.sdp.core.annotation.Config;
import cn.gsq.sdp.core.annotation.Function;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Host;
import cn.gsq.sdp.core.annotation.Mode;
import cn.gsq.sdp.core.annotation.Process;
import cn.gsq.sdp.core.annotation.Sdp;
import cn.gsq.sdp.core.annotation.Serve;
import cn.hutool.core.util.StrUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.PayloadApplicationEvent;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * The platform's manager of one loaded version: its serves, processes, configs, hosts and
 * drivers, created as beans of a Spring context, and the steps it drives on them.
 */
public class SdpManager {

    /** The package tree searched for version packages. */
    public static final String PLUGIN_PACKAGE = "com.galrotix.gsq.libraries";

    private final String version;
    private final Consumer<String> out;
    private final RpcDriver rpcDriver;
    private final ResourceDriver resourceDriver;
    private final LogDriver logDriver;
    private final HostManager hostManager = new HostManager();
    private final Class<?> hostClass;
    private final SecurityCenter securityCenter;
    private final Map<String, AbstractServe> serves = new LinkedHashMap<>();
    private final Map<String, Map<String, Map<String, String>>> templates = new LinkedHashMap<>();
    private final Set<Class<?>> modes = new LinkedHashSet<>();
    private Class<?> mode;

    private SdpManager(String version, Class<?> hostClass, Consumer<String> out) {
        this.version = version;
        this.hostClass = hostClass;
        this.out = out;
        this.rpcDriver = new RpcDriver(this, out);
        this.resourceDriver = new ResourceDriver(rpcDriver);
        this.logDriver = new LogDriver(out);
        this.securityCenter = new SecurityCenter(this, out);
    }

    /** Loads a version ("v5.3.0"): its host class, serves, processes, configs and modes. */
    public static SdpManager load(String version, Consumer<String> out) throws ClassNotFoundException {
        Class<?> hostClass = null;
        for (Class<?> found : scan(PLUGIN_PACKAGE, Host.class)) {
            Sdp sdp = found.getPackage().getAnnotation(Sdp.class);
            if (sdp != null && sdp.version().equals(version)) {
                hostClass = found;
            }
        }
        if (hostClass == null) {
            throw new IllegalArgumentException("没有版本" + version);
        }
        SdpManager manager = new SdpManager(version, hostClass, out);
        manager.create(hostClass.getPackageName());
        return manager;
    }

    private static List<Class<?>> scan(String pkg, Class<? extends java.lang.annotation.Annotation>... types)
            throws ClassNotFoundException {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        Arrays.stream(types).forEach(type -> scanner.addIncludeFilter(new AnnotationTypeFilter(type)));
        List<Class<?>> classes = new ArrayList<>();
        for (BeanDefinition definition : scanner.findCandidateComponents(pkg)) {
            classes.add(Class.forName(definition.getBeanClassName()));
        }
        return classes;
    }

    @SuppressWarnings("unchecked")
    private void create(String pkg) throws ClassNotFoundException {
        List<Class<?>> classes = scan(pkg, Serve.class, Process.class, Config.class, Mode.class);
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.registerBean(SecurityCenter.class, () -> securityCenter);
        classes.stream().filter(c -> !c.isEnum()).forEach(c -> context.registerBean(c.getName(), (Class<Object>) c));
        context.addApplicationListener(event -> {
            if (event instanceof PayloadApplicationEvent<?> payload) {
                out.accept("[event] " + payload.getPayload());
            }
        });
        context.refresh();
        GalaxySpringUtil.setPublisher(context);
        classes.stream().filter(c -> c.isAnnotationPresent(Serve.class))
                .sorted(Comparator.comparingInt(c -> c.getAnnotation(Serve.class).order()))
                .forEach(c -> {
                    AbstractServe serve = (AbstractServe) context.getBean(c.getName());
                    serve.sdpManager = this;
                    serves.put(serve.getName(), serve);
                });
        classes.stream().filter(Class::isEnum).forEach(modes::add);
        for (Class<?> c : classes) {
            Object bean = c.isEnum() ? null : context.getBean(c.getName());
            if (bean instanceof AbstractProcess<?> process) {
                process.sdpManager = this;
                process.logDriver = logDriver;
                process.resourceDriver = resourceDriver;
                serveOf(c.getAnnotation(Process.class).master()).processes.add((AbstractProcess<AbstractHost>) process);
                Arrays.stream(c.getAnnotation(Process.class).groups()).forEach(g -> modes.add(g.mode()));
            } else if (bean instanceof AbstractConfig config) {
                config.sdpManager = this;
                config.hostManager = hostManager;
                serveOf(c.getAnnotation(Config.class).master()).configs.add(config);
            }
        }
        for (AbstractServe serve : serves.values()) {
            serve.configs.sort(Comparator.comparingInt(c -> c.getAnnotation().order()));
            List<AbstractProcess<AbstractHost>> sorted = new ArrayList<>();
            serve.processes.stream().sorted(Comparator.comparingInt(p -> p.getAnnotation().order()))
                    .forEach(p -> addAfterDepends(p, serve.processes, sorted));
            serve.processes.clear();
            serve.processes.addAll(sorted);
        }
    }

    private void addAfterDepends(AbstractProcess<AbstractHost> process, List<AbstractProcess<AbstractHost>> all,
                                 List<AbstractProcess<AbstractHost>> sorted) {
        if (sorted.contains(process)) {
            return;
        }
        for (Class<?> depend : process.getAnnotation().depends()) {
            all.stream().filter(p -> p.getClass() == depend).forEach(p -> addAfterDepends(p, all, sorted));
        }
        sorted.add(process);
    }

    private AbstractServe serveOf(Class<?> master) {
        return serves.get(master.getSimpleName());
    }

    // ---------------------------------------------------------------- members the project calls

    public String getHome() {
        return "/usr/sdp/" + version;
    }

    public String getVersion() {
        return version;
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractHost> T getExpectHostByName(String hostname) {
        AbstractHost host = hostManager.hosts.get(hostname);
        if (host == null) {
            throw new IllegalArgumentException("没有主机" + hostname);
        }
        return (T) host;
    }

    public AbstractServe getServeByName(String serveName) {
        return serves.get(serveName);
    }

    public AbstractProcess<AbstractHost> getProcessByName(String processName) {
        return getProcesses().stream().filter(p -> p.getName().equals(processName)).findFirst().orElse(null);
    }

    public AbstractConfig getConfigByName(String serveName, String configName) {
        AbstractServe serve = serves.get(serveName);
        return serve == null ? null : serve.getConfigByName(configName);
    }

    public HostManager getHostManager() {
        return hostManager;
    }

    // ---------------------------------------------------------------- the platform's own steps

    public List<AbstractProcess<AbstractHost>> getProcesses() {
        return serves.values().stream().flatMap(s -> s.processes.stream()).collect(Collectors.toList());
    }

    public Map<String, AbstractServe> getServes() {
        return serves;
    }

    public RpcDriver getRpcDriver() {
        return rpcDriver;
    }

    public SecurityCenter getSecurityCenter() {
        return securityCenter;
    }

    void print(String line) {
        out.accept(line);
    }

    void deployFile(String hostname, String path) {
        if (rpcDriver.answer(hostname, StrUtil.format("[agent] {} 部署 {}", hostname, path)).isSuccess()) {
            rpcDriver.noteFile(hostname, path);
        }
    }

    /** The agent's servecheck: success when each process of the serve (any case) runs on one of its hosts. */
    RpcRespond<String> checkServe(String name) {
        AbstractServe serve = serves.values().stream().filter(s -> s.getName().equalsIgnoreCase(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("没有服务" + name));
        String idle = serve.processes.stream().filter(p -> p.getHosts().stream().noneMatch(h -> h.isProcessActive(p)))
                .map(AbstractProcess::getName).collect(Collectors.joining(","));
        String message = idle.isEmpty() ? "成功" : "进程" + idle + "均未运行";
        return new RpcRespond<>(idle.isEmpty(), message, message);
    }

    /** Chooses the deployment mode by enum name or @Mode text. */
    public void setMode(String name) {
        mode = modes.stream().filter(m -> m.getSimpleName().equals(name) || name.equals(m.getAnnotation(Mode.class).value()))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("没有模式" + name + ", 可选: "
                        + modes.stream().map(Class::getSimpleName).collect(Collectors.joining(","))));
    }

    /** Adds a host with its group names and address (default 127.0.0.1). */
    public void addHost(String name, List<String> groups, String address) throws ReflectiveOperationException {
        AbstractHost host = (AbstractHost) hostClass.getConstructor(String.class, List.class).newInstance(name, groups);
        host.sdpManager = this;
        host.rpcDriver = rpcDriver;
        host.resourceDriver = resourceDriver;
        if (address != null) {
            host.address = address;
        }
        hostManager.hosts.put(name, host);
    }

    /** A template value of a config, used when the serve is installed. */
    public void setTemplate(String serveName, String configName, String key, String value) {
        if (getConfigByName(serveName, configName) == null) {
            throw new IllegalArgumentException("没有配置" + serveName + " " + configName);
        }
        templates.computeIfAbsent(serveName, k -> new LinkedHashMap<>())
                .computeIfAbsent(configName, k -> new LinkedHashMap<>()).put(key, value);
    }

    Map<String, String> template(String serveName, AbstractConfig config) {
        Map<String, String> values = new LinkedHashMap<>();
        if ("text".equals(config.getAnnotation().type())) {
            values.put("content", "");
        }
        values.putAll(templates.getOrDefault(serveName, Map.of()).getOrDefault(config.getName(), Map.of()));
        return values;
    }

    /** A serve by name; an unknown name is refused. */
    public AbstractServe serve(String name) {
        AbstractServe serve = serves.get(name);
        if (serve == null) {
            throw new IllegalArgumentException("没有服务" + name);
        }
        return serve;
    }

    private String groupOf(AbstractProcess<?> process) {
        return Arrays.stream(process.getAnnotation().groups()).filter(g -> g.mode() == mode).map(Group::name)
                .findFirst().orElse(null);
    }

    private boolean placeable(AbstractServe serve) {
        return serve.processes.stream().allMatch(p -> groupOf(p) != null);
    }

    private List<String> groupHosts(String group) {
        return hostManager.hosts.values().stream().filter(h -> h.getGroups().contains(group))
                .map(AbstractHost::getName).collect(Collectors.toList());
    }

    /**
     * Places each process on the hosts of its group in the chosen mode. A process shares no host
     * with those it excludes, and leaves a later process that excludes it the hosts it lacks for its
     * minimum, among those that its other excluded processes do not hold; a process with a max takes
     * the first hosts up to it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Blueprint.Serve plan(AbstractServe serve) {
        if (mode == null) {
            throw new IllegalStateException("未选择模式");
        }
        Blueprint.Serve blueprint = new Blueprint.Serve();
        Map<Class<?>, List<String>> placed = new LinkedHashMap<>();
        for (AbstractProcess<AbstractHost> process : serve.processes) {
            Process rule = process.getAnnotation();
            String group = groupOf(process);
            if (group == null) {
                throw new IllegalStateException(StrUtil.format("进程{}在模式{}下没有分组", process.getName(), mode.getSimpleName()));
            }
            HostGroup hostGroup = (HostGroup) Enum.valueOf((Class) mode, group);
            List<String> hosts = groupHosts(group);
            if (hosts.size() < hostGroup.min() || hostGroup.max() > 0 && hosts.size() > hostGroup.max()) {
                throw new IllegalStateException(StrUtil.format("分组{}需要{}到{}台主机, 现有{}台 (模式{}的分组规则)",
                        group, hostGroup.min(), hostGroup.max(), hosts.size(), mode.getSimpleName()));
            }
            Arrays.stream(rule.excludes()).forEach(e -> hosts.removeAll(placed.getOrDefault(e, List.of())));
            for (AbstractProcess<AbstractHost> later : serve.processes) {
                if (!placed.containsKey(later.getClass()) && later != process
                        && Arrays.asList(later.getAnnotation().excludes()).contains(process.getClass())) {
                    List<String> shared = groupHosts(groupOf(later));
                    Arrays.stream(later.getAnnotation().excludes()).forEach(e -> shared.removeAll(placed.getOrDefault(e, List.of())));
                    int others = (int) shared.stream().filter(h -> !hosts.contains(h)).count();
                    shared.retainAll(hosts);
                    int need = Math.min(shared.size(), Math.max(0, Math.max(1, later.getAnnotation().min()) - others));
                    hosts.removeAll(new ArrayList<>(shared.subList(shared.size() - need, shared.size())));
                }
            }
            List<String> chosen = rule.max() > 0 && hosts.size() > rule.max() ? hosts.subList(0, rule.max()) : hosts;
            if (chosen.size() < rule.min()) {
                throw new IllegalStateException(StrUtil.format("进程{}需要至少{}台主机, 可放置{}台 (@Process.min)",
                        process.getName(), rule.min(), chosen.size()));
            }
            placed.put(process.getClass(), chosen);
            blueprint.addProcess(process.getName(), chosen);
        }
        return blueprint;
    }

    /** Installs serves ("all" = every one placeable in the mode), their missing dependencies first. */
    public void install(List<String> names) {
        List<AbstractServe> wanted = names.contains("all")
                ? serves.values().stream().filter(this::placeable).collect(Collectors.toList())
                : names.stream().map(this::serve).collect(Collectors.toList());
        List<AbstractServe> sorted = new ArrayList<>();
        wanted.forEach(s -> addWithDepends(s, sorted));
        for (AbstractServe serve : sorted) {
            Blueprint.Serve blueprint = plan(serve);
            out.accept("== 安装 " + serve.getName());
            serve.install(blueprint);
            out.accept("== " + serve.getName() + " 已安装");
        }
    }

    private void addWithDepends(AbstractServe serve, List<AbstractServe> sorted) {
        if (serve.isInstalled() || sorted.contains(serve)) {
            return;
        }
        Arrays.stream(serve.getAnnotation().depends()).forEach(d -> addWithDepends(serveOf(d), sorted));
        sorted.add(serve);
    }

    /** Stops the processes, recovers each, then the serve's own after-recover step. */
    public void uninstall(String name) {
        AbstractServe serve = serve(name);
        if (!serve.installed) {
            throw new IllegalStateException("服务" + name + "未安装");
        }
        out.accept("== 卸载 " + name);
        serve.stop();
        serve.processes.forEach(AbstractProcess::recover);
        serve.afterRecover();
        serve.installed = false;
        serve.processes.forEach(p -> p.hostnames.clear());
        serve.configs.forEach(c -> c.branches.clear());
        out.accept("== " + name + " 已卸载");
    }

    /** Properties, availability, web UIs and per-process hosts, state, port and log path. */
    public List<String> status(String name) {
        AbstractServe serve = serve(name);
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("名称", serve.getName());
        properties.put("版本", serve.getAnnotation().version());
        properties.put("主机", serve.getHosts().stream().map(AbstractHost::getName).collect(Collectors.joining(",")));
        serve.extendProperties(properties);
        List<String> lines = new ArrayList<>();
        properties.forEach((k, v) -> lines.add(k + ": " + v));
        RpcRespond<String> respond = serve.isServeAvailable();
        lines.add("可用性: " + (respond == null ? "服务未给出回答" : (respond.isSuccess() ? "可用 " : "不可用 ") + respond.getContent()));
        List<WebUI> webUIs = serve.getWebUIs();
        lines.add("WebUI: " + (webUIs == null ? "无" : webUIs.stream().map(w -> w.getName() + " " + w.getUrl()).collect(Collectors.joining(", "))));
        for (AbstractProcess<AbstractHost> process : serve.processes) {
            for (AbstractHost host : process.getHosts()) {
                lines.add(StrUtil.format("进程 {} @ {}: {} 端口 {} 日志 {}/{}", process.getName(), host.getName(),
                        host.isProcessActive(process) ? "运行中" : "未运行", process.getPort(),
                        process.getLogFilePath(), process.getLogFileName(host.getName())));
            }
        }
        return lines;
    }

    /** The branches of one config: hosts and content. */
    public List<String> config(String serveName, String configName) {
        AbstractConfig config = getConfigByName(serveName, configName);
        if (config == null) {
            throw new IllegalArgumentException("没有配置" + serveName + " " + configName);
        }
        List<String> lines = new ArrayList<>();
        config.branches.values().forEach(b -> {
            lines.add(StrUtil.format("配置 {} 分支 {} -> {}", config.getName(), b.getBranchName(), b.getHostnames()));
            b.getContent().forEach((k, v) -> lines.add("  " + k + " = " + v));
        });
        return lines;
    }

    void printConfig(AbstractConfig config) {
        config.branches.values().forEach(b -> out.accept(StrUtil.format("配置 {} 分支 {} -> {}: {}",
                config.getName(), b.getBranchName(), b.getHostnames(), b.getContent())));
    }

    private Object target(String name) {
        Object target = serves.containsKey(name) ? serves.get(name) : getProcessByName(name);
        if (target == null) {
            throw new IllegalArgumentException("没有服务或进程" + name);
        }
        return target;
    }

    /** The @Function methods of a serve or process by id, with the base authority switches a serve overrides. */
    private Map<String, Method> functions(Object target) {
        Map<String, Method> functions = new LinkedHashMap<>();
        for (Method method : target.getClass().getMethods()) {
            Function function = method.getAnnotation(Function.class);
            if (function != null) {
                functions.put(function.id(), method);
            } else if (method.getDeclaringClass() != AbstractServe.class && target instanceof AbstractServe
                    && method.getParameterCount() == 0
                    && (method.getName().equals("activeAuthority") || method.getName().equals("inactiveAuthority"))) {
                functions.put(method.getName().equals("activeAuthority") ? "ACTIVEAUTHORITY" : "INACTIVEAUTHORITY", method);
            }
        }
        return functions;
    }

    private Boolean gate(Object target, String fid) throws ReflectiveOperationException {
        for (Method method : target.getClass().getMethods()) {
            Available available = method.getAnnotation(Available.class);
            if (available != null && available.fid().equals(fid)) {
                return (Boolean) method.invoke(target);
            }
        }
        return null;
    }

    /** Lists the functions of a serve or process with their gates. */
    public List<String> functions(String name) throws ReflectiveOperationException {
        Object target = target(name);
        List<String> lines = new ArrayList<>();
        Map<String, Method> functions = functions(target);
        for (Map.Entry<String, Method> e : functions.entrySet()) {
            Function function = e.getValue().getAnnotation(Function.class);
            Boolean open = gate(target, e.getKey());
            lines.add(e.getKey() + " " + (function == null ? e.getValue().getName() : function.name())
                    + (open == null ? "" : open ? " 可用" : " 不可用"));
        }
        if (target instanceof AbstractProcess<?> p && p.isDynamic() && !functions.containsKey("EXPAND")) {
            lines.add("EXPAND 扩容 (平台)");
            lines.add("SHRINK 缩容 (平台)");
        }
        return lines;
    }

    /** Calls a function of a serve or process; EXPAND/SHRINK take host names. */
    public void call(String name, String fid, List<String> hostnames) throws Throwable {
        Object target = target(name);
        Method method = functions(target).get(fid);
        if (method == null && target instanceof AbstractProcess<?> process && ("EXPAND".equals(fid) || "SHRINK".equals(fid))) {
            scale((AbstractProcess<AbstractHost>) process, "EXPAND".equals(fid), hostnames);
            return;
        }
        if (method == null) {
            throw new IllegalArgumentException(name + "没有功能" + fid);
        }
        if (Objects.equals(gate(target, fid), Boolean.FALSE)) {
            throw new IllegalStateException(StrUtil.format("{}的功能{}当前不可用 (@Available)", name, fid));
        }
        hostnames.forEach(this::getExpectHostByName);
        try {
            if (method.getParameterCount() == 1) {
                method.invoke(target, new ArrayList<>(hostnames));
            } else {
                method.invoke(target);
            }
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * The platform's scale-out/in of a dynamic process that has no EXPAND of its own. The hosts go
     * on, or come off, the serve's config branches that hold a host the process runs on.
     */
    public void scale(AbstractProcess<AbstractHost> process, boolean out, List<String> hostnames) {
        if (!process.isDynamic()) {
            throw new IllegalStateException("进程" + process.getName() + "不可扩缩容 (@Process.dynamic)");
        }
        List<AbstractHost> hosts = hostnames.stream().map(h -> (AbstractHost) getExpectHostByName(h)).collect(Collectors.toList());
        String[] names = hostnames.toArray(new String[0]);
        AbstractServe serve = process.getServe();
        Map<AbstractConfig.BranchModel, AbstractConfig> branches = new LinkedHashMap<>();
        serve.configs.forEach(c -> c.branches.values().stream()
                .filter(b -> !Collections.disjoint(b.getHostnames(), process.hostnames)).forEach(b -> branches.put(b, c)));
        if (out) {
            for (String name : hostnames) {
                if (process.hostnames.contains(name)) {
                    throw new IllegalStateException(StrUtil.format("主机{}已运行进程{}", name, process.getName()));
                }
                for (AbstractProcess<AbstractHost> other : getProcesses()) {
                    if (Arrays.asList(process.getAnnotation().excludes()).contains(other.getClass()) && other.hostnames.contains(name)) {
                        throw new IllegalStateException(StrUtil.format("主机{}已有进程{}, 与{}互斥 (@Process.excludes)",
                                name, other.getName(), process.getName()));
                    }
                }
            }
            hosts.forEach(host -> host.downloadPackage(version, serve.getPkg()));
            branches.forEach((branch, config) -> {
                branch.getHostnames().addAll(hostnames);
                hostnames.forEach(host -> deployFile(host, config.getFilePath()));
            });
            process.addHosts(names);
            hosts.forEach(host -> {
                process.extend(host);
                host.startProcess(process);
            });
        } else {
            long left = process.hostnames.stream().filter(h -> !hostnames.contains(h)).count();
            if (left < process.getAnnotation().min()) {
                throw new IllegalStateException(StrUtil.format("进程{}需要至少{}台主机, 缩容后剩{}台 (@Process.min)",
                        process.getName(), process.getAnnotation().min(), left));
            }
            hosts.forEach(host -> {
                host.stopProcess(process);
                process.shorten(host);
            });
            process.deleteHosts(names);
            List<String> gone = hostnames.stream().filter(h -> serve.processes.stream().noneMatch(p -> p.hostnames.contains(h)))
                    .collect(Collectors.toList());
            branches.keySet().forEach(branch -> branch.getHostnames().removeAll(gone));
        }
    }
}
