/*
 * Registers YARN as a master-slave service that depends on MapReduce, and handles its Kerberos
 * setup, status properties, Ranger authorization switch and web UI lookup. Ranger state is stored
 * as one yarn-site.xml key. Enabling stops the ResourceManager, runs the host-level plugin step on
 * each RM host, records the key, restarts the ResourceManager and then creates the Ranger plugin.
 * Disabling mirrors this and removes the plugin. Both @Available checks read the same key, so
 * while Ranger is up only one switch is offered. The active RM is found by probing each
 * ResourceManager's /isActive endpoint on port 8088.
 */
package com.galrotix.gsq.libraries.v532.yarn;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.WebUI;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Available;
import cn.gsq.sdp.core.annotation.Function;
import cn.gsq.sdp.core.annotation.Serve;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.galrotix.gsq.libraries.utils.HostUtil;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.SdpKerbyIFace;
import com.galrotix.gsq.libraries.v532.mapreduce.MapReduce;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
@Serve(version = "3.2.1",
        type = ClassifyHandler.BIGDATA,
        handler = ServeHandler.MASTER_SLAVE_MODE,
        depends = {MapReduce.class},
        labels = {"资源管理", "Hadoop"},
        description = "hadoop原生任务调度、资源管理系统",
        pkg = "hadoop",
        order = 3
)
public class YARN extends AbstractServe {

    // Injected helper for users, keytabs and Ranger plugin calls.
    @Autowired
    SdpKerbyIFace extraIFace;

    // This key and value pair is the only marker of Ranger state; the checks compare it exactly,
    // so any other provider value counts as off.
    private final String rangerKey = "yarn.authorization-provider";

    private final String rangerValue = "org.apache.ranger.authorization.yarn.authorizer.RangerYarnAuthorizer";

    @Override
    protected void initServe(Blueprint.Serve serve) {
        extraIFace.createNormalUser("yarn");

        for (AbstractHost host : sdpManager.getHostManager().getHosts()) {
            // 创建机器与 node 服务启动用户
            extraIFace.createMachineUser("yarn", host.getHostname());
            extraIFace.createMachineUser("HTTP", host.getHostname());
            // 执行 keytab 文件创建
            SdpHost532Impl impl = (SdpHost532Impl) sdpManager.getExpectHostByName(host.getName());
            impl.createKeytab(HostUtil.getHostname(), "yarn", host.getHostname(), "9002");
            impl.createKeytab(HostUtil.getHostname(), "HTTP", host.getHostname(), "");
        }
    }

    @Override
    protected void extendProperties(Map<String, String> properties) {
        Map<String, String> yarnSiteMap = getConfigDefaultContentToMap("yarn-site.xml");
        String cal = yarnSiteMap.get("yarn.nodemanager.resource.detect-hardware-capabilities");
        // When hardware detection is "true" the memory is shown as auto-calculated, otherwise the
        // configured memory-mb value is shown, which may be null.
        String autoCal = Objects.equals(cal, "true") ? "自动计算" : yarnSiteMap.get("yarn.nodemanager.resource.memory-mb");
        String activeRM = "";
        String standbyRM = "";
        for (AbstractHost resourceManager : getProcessByName("ResourceManager").getHosts()) {
            try {
                HttpResponse response = HttpUtil.createGet("http://" + resourceManager.getName() + ":8088/isActive").execute();
                int status = response.getStatus();
                if (status == 200) {
                    if (response.body().contains("I am Active!")) {
                        activeRM = resourceManager.getName();
                    }
                    continue;
                }
                standbyRM = resourceManager.getName();
            } catch (Exception e) {
            }
        }

        // An empty name is shown as "未知"; for example rm1 becomes rm1:8088.
        properties.put("主RM", activeRM.isEmpty() ? "未知" : activeRM + ":8088");
        properties.put("副RM", standbyRM.isEmpty() ? "未知" : standbyRM + ":8088");
        // Always reported as on, and not read from the config.
        properties.put("kerberos认证", "开启");
        if (Objects.equals(yarnSiteMap.get(rangerKey), rangerValue)) {
            properties.put("权限管理", "开启");
        } else {
            properties.put("权限管理", "关闭");
        }
        properties.put("默认组", yarnSiteMap.get("yarn.nodemanager.linux-container-executor.group"));
        properties.put("执行器", yarnSiteMap.get("yarn.nodemanager.linux-container-executor.path"));
        properties.put("NM可用内存", autoCal);
        // The "Mb" suffix is appended even when the key is missing, which gives "nullMb".
        properties.put("内存分配min", yarnSiteMap.get("yarn.scheduler.minimum-allocation-mb") + "Mb");
        properties.put("内存分配max", yarnSiteMap.get("yarn.scheduler.maximum-allocation-mb") + "Mb");
        properties.put("NM本地目录", yarnSiteMap.get("yarn.nodemanager.local-dirs"));
        properties.put("容器日志", yarnSiteMap.get("yarn.nodemanager.log-dirs"));
        properties.put("ZK地址", yarnSiteMap.get("hadoop.zk.address"));
        properties.put("日志聚合", Objects.equals(yarnSiteMap.get("yarn.log-aggregation-enable"), "true") ? "开启" : "关闭");
        // A fixed path, not read from yarn-site.xml.
        properties.put("日志地址", "/tmp/logs");

        properties.put("TL地址", yarnSiteMap.get("yarn.timeline-service.address"));
        properties.put("TL目录", yarnSiteMap.get("yarn.timeline-service.leveldb-timeline-store.path"));
        properties.put("PS地址", yarnSiteMap.get("yarn.web-proxy.address"));
    }


    @Function(id = "ACTIVEAUTHORITY", name = "开启权限管理")
    public void activeAuthority() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");

        // 检查ranger服务是否可用
        if (!ranger.isInstalled() || !ranger.isAvailable()) {
            // Fails before anything is stopped when Ranger is not usable.
            throw new RuntimeException("ranger服务异常!");
        }
        // 开启ranger插件,关闭集群进行插件的开启
        AbstractProcess<AbstractHost> resourceManager = getProcessByName("ResourceManager");
        // 获取rangerAdmin域名
        String hostname = CollUtil.getFirst(ranger.getProcessByName("RangerAdmin").getHosts()).getName();

        // The stop call sits outside the try, so a failing stop skips the restart; inside, finally
        // restarts the RM even when a host step throws, and in that case createPlugInRanger is
        // skipped because the exception propagates.
        resourceManager.stop();
        try {
            AbstractProcess<SdpHost532Impl> impl = getProcessByNameForImpl(resourceManager.getName());
            for (SdpHost532Impl hostImpl : impl.getHosts()) {
                // The key is written once for each host that reports success, so a single success
                // is enough to record Ranger as on.
                if (hostImpl.yarnOpenRanger(hostname)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(rangerKey, rangerValue);
                    updateConfigDefault("yarn-site.xml", map);
                }
            }
        } finally {
            resourceManager.start();
        }
        // Reached only after a restart that was not caused by an exception.
        createPlugInRanger();
    }

    private void createPlugInRanger() {
        // 创建插件
        HashMap<String, Object> configs = new HashMap<>();
        AbstractProcess<AbstractHost> resourceManager = getProcessByName("ResourceManager");
        String url = resourceManager.getHosts().parallelStream()
                .map(host -> "http://" + host.getHostname() + ":8088")
                .collect(Collectors.joining(","));
        configs.put("username", "yarn");
        configs.put("password", "<RANGER_ADMIN_PASSWORD>");
        configs.put("yarn.url", url);
        configs.put("hadoop.security.authentication", "kerberos");
        configs.put("commonNameForCertificate", "");
        configs.put("policy.download.auth.users", "yarn,hdfs");
        // The Ranger reply is only logged.
        String result = extraIFace.createPlugInRanger("yarn", configs);
        log.info(result);
    }

    @Available(fid = "ACTIVEAUTHORITY")
    public boolean isActiveOn() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        // 检查ranger服务是否可用
        if (!ranger.isInstalled() || !ranger.isAvailable()) {
            return false;
        }
        Map<String, String> yarnSiteMap = getConfigDefaultContentToMap("yarn-site.xml");
        return !Objects.equals(yarnSiteMap.get(rangerKey), rangerValue);
    }

    @Function(id = "INACTIVEAUTHORITY", name = "关闭权限管理")
    public void inactiveAuthority() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        // 检查ranger服务是否可用
        if (!ranger.isInstalled() || !ranger.isAvailable()) {
            throw new RuntimeException("ranger服务异常!");
        }

        AbstractProcess<AbstractHost> resourceManager = getProcessByName("ResourceManager");
        // 关闭ranger插件,停止集群进行插件的关闭
        resourceManager.stop();
        try {
            AbstractProcess<SdpHost532Impl> impl = getProcessByNameForImpl(resourceManager.getName());
            for (SdpHost532Impl hostImpl : impl.getHosts()) {
                if (hostImpl.yarnCloseRanger()) {
                    // The map is re-read for each successful host, so each write starts from the
                    // current default content.
                    Map<String, String> defaultContentToMap = getConfigDefaultContentToMap("yarn-site.xml");
                    defaultContentToMap.remove(rangerKey);
                    getConfigByName("yarn-site.xml").updateDefaultConfig(defaultContentToMap);
                }
            }
        } finally {
            resourceManager.start();
        }
        // 删除插件
        String result = extraIFace.removePlugInRanger("yarn");
        log.info(result);
    }

    @Available(fid = "INACTIVEAUTHORITY")
    public boolean isInActiveOn() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        // 检查ranger服务是否可用
        if (!ranger.isInstalled() || !ranger.isAvailable()) {
            return false;
        }
        Map<String, String> yarnSiteMap = getConfigDefaultContentToMap("yarn-site.xml");
        return Objects.equals(yarnSiteMap.get(rangerKey), rangerValue);
    }


    @Override
    public RpcRespond<String> isServeAvailable() {
        Set<AbstractHost> hosts = getHosts();
        // Only the first active host is checked and its result is returned as it is; the fallback
        // covers an empty set or no active host.
        for (AbstractHost host : hosts) {
            if (host.isHostActive()) {
                SdpHost532Impl hostImpl = (SdpHost532Impl) sdpManager.getExpectHostByName(host.getHostname());
                return hostImpl.checkServe("yarn", "");
            }
        }
        return new RpcRespond<>(false, "节点均不可用", "节点均不可用");
    }

    @Override
    public List<WebUI> getWebUIs() {
        List<WebUI> list = new ArrayList<>();
        // Only RMs that answer as active add an entry, so the list is empty when none do; the
        // hostname is resolved to an IP for the URL, and a failed probe or lookup is logged and
        // skipped.
        for (AbstractHost resourceManager : getProcessByName("ResourceManager").getHosts()) {
            try {
                HttpResponse response = HttpUtil.createGet("http://" + resourceManager.getName() + ":8088/isActive").execute();
                int status = response.getStatus();
                if (status == 200) {
                    if (response.body().contains("I am Active!")) {
                        String activeHostname = resourceManager.getName();
                        InetAddress inetAddress = InetAddress.getByName(activeHostname);
                        String ipAddress = inetAddress.getHostAddress();
                        WebUI webUI = new WebUI();
                        webUI.setUrl("http://" + ipAddress + ":8088");
                        webUI.setName("resourceManagerUI");
                        list.add(webUI);
                    }
                }
            } catch (Exception e) {
                log.error("服务故障,无法判定RM的主副: " + e.getMessage());
                continue;
            }
        }
        return list;
    }

}
