/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp.core;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.annotation.Config;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/** One config file of a serve, held as named branches, each placed on a host set. Name = file name of the path. */
public abstract class AbstractConfig {

    protected SdpManager sdpManager;
    protected HostManager hostManager;
    final Map<String, BranchModel> branches = new LinkedHashMap<>();

    /** Builds the final branches from the template values of the declared branches. */
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Set<String> hosts = new HashSet<>(serve.getAllProcessHostnames());
        return branches.entrySet().stream().map(e -> new BranchModel(e.getKey(), hosts, e.getValue()))
                .collect(Collectors.toList());
    }

    Config getAnnotation() {
        return getClass().getAnnotation(Config.class);
    }

    public String getName() {
        String path = getAnnotation().path();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The file's path on a host. */
    String getFilePath() {
        return sdpManager.getHome() + getAnnotation().path();
    }

    private BranchModel defaultBranch() {
        return branches.computeIfAbsent("default", k -> new BranchModel(k, new HashSet<>(), new HashMap<>()));
    }

    /** The live content of the default branch. */
    public Map<String, String> getDefaultBranchContent() {
        return defaultBranch().getContent();
    }

    public Map<String, String> getBranchContent(String branchName) {
        BranchModel branch = branches.get(branchName);
        return branch == null ? null : branch.getContent();
    }

    public void addBranchHostsByDefault(String... hostnames) {
        defaultBranch().getHostnames().addAll(Arrays.asList(hostnames));
        deploy();
    }

    public void delBranchHostsByDefault(String... hostnames) {
        defaultBranch().getHostnames().removeAll(Arrays.asList(hostnames));
        deploy();
    }

    /** Replaces the default-branch content and redeploys it. */
    public void updateDefaultConfig(Map<String, String> content) {
        Map<String, String> copy = new HashMap<>(content);
        Map<String, String> live = getDefaultBranchContent();
        live.clear();
        live.putAll(copy);
        deploy();
    }

    /** Deploys every branch to its hosts: the agent notes the file. */
    void deploy() {
        branches.values().forEach(branch -> branch.getHostnames().forEach(host -> sdpManager.deployFile(host, getFilePath())));
    }

    /** A named content placed on a host set. */
    public static class BranchModel {
        private final String branchName;
        private final Set<String> hostnames;
        private final Map<String, String> content;

        public BranchModel(String branchName, Collection<String> hostnames, Map<String, String> content) {
            this.branchName = branchName;
            this.hostnames = new TreeSet<>(hostnames);
            this.content = content;
        }

        public String getBranchName() {
            return branchName;
        }

        public Set<String> getHostnames() {
            return hostnames;
        }

        public Map<String, String> getContent() {
            return content;
        }
    }
}
