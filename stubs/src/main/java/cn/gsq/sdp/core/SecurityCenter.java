/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp.core;

import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.v532.SdpKerbyIFace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in of the platform's Kerberos and Ranger side (the one SdpKerbyIFace bean): it records
 * principals and Ranger plug-in policies and prints them.
 */
public class SecurityCenter implements SdpKerbyIFace {

    private final SdpManager sdpManager;
    private final Consumer<String> out;
    private final List<String> principals = new ArrayList<>();
    private final Map<String, Map<String, Object>> policies = new LinkedHashMap<>();

    public SecurityCenter(SdpManager sdpManager, Consumer<String> out) {
        this.sdpManager = sdpManager;
        this.out = out;
    }

    public List<String> getPrincipals() {
        return principals;
    }

    public Map<String, Map<String, Object>> getPolicies() {
        return policies;
    }

    @Override
    public void createNormalUser(String user) {
        principals.add(user);
        out.accept("[kerberos] 创建用户 " + user);
    }

    @Override
    public void createMachineUser(String user, String host) {
        principals.add(user + "/" + host);
        out.accept("[kerberos] 创建用户 " + user + "/" + host);
    }

    @Override
    public boolean rangerSync(String rangerPath, String serviceName, String userName) {
        out.accept(StrUtil.format("[ranger] 同步 {} {}", rangerPath, serviceName));
        return true;
    }

    @Override
    public String createPlugInRanger(String policy, Map<String, Object> params) {
        policies.put(policy, params);
        out.accept(StrUtil.format("[ranger] 创建插件策略 {} {}", policy, params));
        return "创建插件策略" + policy;
    }

    @Override
    public String removePlugInRanger(String policy) {
        policies.remove(policy);
        out.accept("[ranger] 移除插件策略 " + policy);
        return "移除插件策略" + policy;
    }

    /** The address given for the host (default 127.0.0.1); a name like user/host@REALM names its host. */
    @Override
    public String realNameToIp(String realname) {
        String name = StrUtil.subBefore(realname, "@", false);
        AbstractHost host = sdpManager.getHostManager().hosts.get(name.contains("/") ? StrUtil.subAfter(name, "/", true) : name);
        return host == null ? "127.0.0.1" : host.getAddress();
    }
}
