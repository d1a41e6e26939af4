/*
 * Describes the YARN service to the platform. At install it creates a yarn account on each host
 * running one of its processes. For display it builds a summary of the default yarn-site.xml,
 * adding a live probe of every ResourceManager. It checks availability on the first active host
 * and lists the web UI of whichever ResourceManager says it is active. The summary and the UI list
 * both send one GET to port 8088 /isActive on every ResourceManager host.
 */
package com.galrotix.gsq.libraries.v530.yarn;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.WebUI;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.mapreduce.MapReduce;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

/**
 * YARN服务定义
 */
@Slf4j
@Serve(version = "3.2.1", handler = ServeHandler.MASTER_SLAVE_MODE, type = ClassifyHandler.BIGDATA, pkg = "hadoop", order = 3,
        labels = {"资源管理", "Hadoop"}, description = "hadooop原生任务调度、资源管理系统",
        depends = MapReduce.class)
public class YARN extends AbstractServe {

    // 需要关注的配置项
    private final String rangerKey = "yarn.authorization-provider";
    // extendProperties reports permission management as on only when yarn-site.xml maps rangerKey
    // to exactly this class name; any other value, or a missing key, reports it as off.
    private final String rangerValue = "org.apache.ranger.authorization.yarn.authorizer.RangerYarnAuthorizer";

    // 安装时创建所需用户
    protected void initServe(Blueprint.Serve serve) {
        List<String> hostnames = serve.getAllProcessHostnames();
        for (String hostname : hostnames) {
            // The cast assumes every host the manager returns for these names is an
            // SdpHost530Impl; any other type throws ClassCastException.
            SdpHost530Impl impl = (SdpHost530Impl) sdpManager.getExpectHostByName(hostname);
            impl.createUser("yarn", 9002);
        }
    }

    protected void extendProperties(Map<String, String> properties) {
        Map<String, String> yarnSiteMap = getConfigDefaultContentToMap("yarn-site.xml");

        String cal = yarnSiteMap.get("yarn.nodemanager.resource.detect-hardware-capabilities");
        // When hardware detection is exactly "true" a fixed label is shown; otherwise the
        // configured memory-mb value is shown as it is.
        String autoCal = Objects.equals(cal, "true") ? "自动计算" : yarnSiteMap.get("yarn.nodemanager.resource.memory-mb");

        // 通过/isActive接口判定RM的主副
        String activeRM = "", standbyRM = "";
        for (AbstractHost resourceManager : getProcessByName("ResourceManager").getHosts()) {
            try {
                HttpResponse response = HttpUtil.createGet("http://" + resourceManager.getName() + ":8088" + "/isActive").execute();
                int status = response.getStatus();
                if (status == 200) {
                    if (response.body().contains("I am Active!")) {
                        activeRM = resourceManager.getName();
                    }
                } else {
                    standbyRM = resourceManager.getName();
                }
            } catch (Exception ignore) {
            }
        }
        // An empty name is shown as unknown; with no reachable RM, both entries read 未知.
        properties.put("主RM", activeRM.isEmpty() ? "未知" : activeRM + ":8088");
        properties.put("副RM", standbyRM.isEmpty() ? "未知" : standbyRM + ":8088");
        // Kerberos and the log address are fixed values, not read from the configuration.
        properties.put("kerberos认证", "关闭");
        if (Objects.equals(yarnSiteMap.get(rangerKey), rangerValue)) {
            properties.put("权限管理", "开启");
        } else {
            properties.put("权限管理", "关闭");
        }
        properties.put("默认组", yarnSiteMap.get("yarn.nodemanager.linux-container-executor.group"));
        properties.put("执行器", yarnSiteMap.get("yarn.nodemanager.linux-container-executor.path"));
        properties.put("NM可用内存", autoCal);
        properties.put("内存分配min", yarnSiteMap.get("yarn.scheduler.minimum-allocation-mb") + "Mb");
        properties.put("内存分配max", yarnSiteMap.get("yarn.scheduler.maximum-allocation-mb") + "Mb");
        properties.put("NM本地目录", yarnSiteMap.get("yarn.nodemanager.local-dirs"));
        properties.put("容器日志", yarnSiteMap.get("yarn.nodemanager.log-dirs"));
        properties.put("ZK地址", yarnSiteMap.get("hadoop.zk.address"));
        properties.put("日志聚合", Objects.equals(yarnSiteMap.get("yarn.log-aggregation-enable"), "true") ? "开启" : "关闭");
        properties.put("日志地址", "/tmp/logs");
        properties.put("TL地址", yarnSiteMap.get("yarn.timeline-service.address"));
        properties.put("TL目录", yarnSiteMap.get("yarn.timeline-service.leveldb-timeline-store.path"));
        properties.put("PS地址", yarnSiteMap.get("yarn.web-proxy.address"));
    }

    // Only the first active host in iteration order runs the check, and its RpcRespond is returned
    // unchanged. With no active host, the result is a failure carrying 节点均不可用.
    public RpcRespond<String> isServeAvailable() {
        Set<AbstractHost> hosts = getHosts();
        for (AbstractHost host : hosts) {
            if (host.isHostActive()) {
                SdpHost530Impl hostImpl = (SdpHost530Impl) sdpManager.getExpectHostByName(host.getHostname());
                return hostImpl.checkServe("yarn", "");
            }
        }
        return new RpcRespond<>(false, "节点均不可用", "节点均不可用");
    }

    public List<WebUI> getWebUIs() {
        List<WebUI> list = new ArrayList<>();
        for (AbstractHost resourceManager : getProcessByName("ResourceManager").getHosts()) {
            try {
                // This is the same probe as in extendProperties, but only the active RM
                // contributes. Its hostname is resolved to an IP for the link. Any exception,
                // including a failed lookup, is logged and that RM is skipped, so the list is
                // empty when no RM answers as active.
                HttpResponse response = HttpUtil.createGet("http://" + resourceManager.getName() + ":8088" + "/isActive").execute();
                int status = response.getStatus();
                if (status == 200) {
                    if (response.body().contains("I am Active!")) {
                        String activeHostname = resourceManager.getName();
                        // 主机名转换为IP地址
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
