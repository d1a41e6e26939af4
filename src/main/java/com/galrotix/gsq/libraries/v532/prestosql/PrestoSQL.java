/*
 * Registers the Presto service, which depends on Hive and pulls the HDFS core-site.xml and
 * hdfs-site.xml into presto/etc. initServe creates Kerberos principals and keytabs, and
 * extendProperties fills the displayed property map. Two functions switch Ranger authorization on
 * and off, and each is paired with an availability check. The shared on/off signal is whether
 * access-control.properties exists on the first PrestoServerMaster host, so when Ranger is running
 * exactly one of the two functions is offered. callbackServe re-syncs with Ranger when it is
 * running.
 */
package com.galrotix.gsq.libraries.v532.prestosql;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Available;
import cn.gsq.sdp.core.annotation.Function;
import cn.gsq.sdp.core.annotation.Serve;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.utils.HostUtil;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.SdpKerbyIFace;
import com.galrotix.gsq.libraries.v532.hive.Hive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
@Serve(version = "350", type = ClassifyHandler.BIGDATA, handler = ServeHandler.MULTI_ROLE_MODE,
        depends = Hive.class, appends = {
        "HDFS:core-site.xml:default:presto/etc/",
        "HDFS:hdfs-site.xml:default:presto/etc/"
}, labels = {"SQL引擎", "实时查询"}, pkg = "presto", description = "提供sql查询的数据仓库", order = 10)
public class PrestoSQL extends AbstractServe {

    // Injected helper that creates principals, registers or removes the Ranger plugin and runs the
    // Ranger sync.
    @Autowired
    SdpKerbyIFace extraIFace;

    @Override
    protected void initServe(Blueprint.Serve serve) {
        // One normal principal is created, then a machine principal and keytab for every managed
        // host, not just the Presto hosts.
        extraIFace.createNormalUser("presto");
        for (AbstractHost host : sdpManager.getHostManager().getHosts()) {
            extraIFace.createMachineUser("presto", host.getHostname());
            // The cast throws ClassCastException if the manager returns a host of another type.
            SdpHost532Impl impl = (SdpHost532Impl) sdpManager.getExpectHostByName(host.getName());
            impl.createKeytab(HostUtil.getHostname(), "presto", host.getHostname(), "9005");
        }
    }

    @Override
    protected void extendProperties(Map<String, String> properties) {
        AbstractHost prestoServer = CollUtil.getFirst(getProcessHosts("PrestoServerMaster"));
        List<String> workers = new ArrayList<>();
        // The worker count adds master and worker hosts into a list, so 1 master and 3 workers
        // give 4, and a host in both groups counts twice.
        getProcessHosts("PrestoServerMaster").forEach(host -> workers.add(host.getName()));
        getProcessHosts("PrestoServerWorker").forEach(host -> workers.add(host.getName()));
        // hive获取metaStore服务
        AbstractHost metaStore = CollUtil.getFirst(sdpManager.getServeByName("Hive").getProcessByName("Metastore").getHosts());
        properties.put("WEB地址", "https://" + prestoServer.getHostname()+":8146");
        properties.put("JDBC地址", "jdbc:presto://" + prestoServer.getName()+":8146/hive");
        properties.put("kerberos认证", "开启");
        // A failed file check only marks the authorization entry "获取失败" and is logged, so the
        // remaining properties are still filled in.
        try {
            if (prestoServer.isFileExist(getSdpManager().getHome() + "/presto/etc/access-control.properties")) {
                properties.put("权限管理", "开启");
            } else {
                properties.put("权限管理", "关闭");
            }
        } catch (Exception e) {
            properties.put("权限管理", "获取失败");
            String errorMsg = StrUtil.format("{}服务获取权限管理异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
        }
        properties.put("Metastore地址", "thrift://" + metaStore.getName()+":9083");
        // The data directory comes from the node.data-dir key of node.properties' default content;
        // it is null if that key is absent.
        properties.put("数据目录", getConfigDefaultContentToMap("node.properties").get("node.data-dir"));
        properties.put("worker数量", workers.size()+"");

    }

    @Function(id = "ACTIVEAUTHORITY", name = "开启权限管理")
    public void activeAuthority() {
        // When Ranger is not installed or not available this throws before anything is touched.
        // Otherwise the master is stopped, Ranger is enabled on its first host using the first
        // RangerAdmin host name, the master is restarted, and then the plugin is registered.
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (ranger.isInstalled() && ranger.isAvailable()) {
            AbstractProcess<AbstractHost> prestoServer = getProcessByName("PrestoServerMaster");
            String hostname  = CollUtil.getFirst(ranger.getProcessByName("RangerAdmin").getHosts()).getName();
            prestoServer.stop();
            // The same process is fetched typed with SdpHost532Impl hosts so the host-specific
            // Ranger call can be made; only the first host is changed.
            AbstractProcess<SdpHost532Impl> impl = getProcessByNameForImpl(prestoServer.getName());
            SdpHost532Impl hostImpl = CollUtil.getFirst(impl.getHosts());

            hostImpl.prestoOpenRanger(hostname);

            prestoServer.start();
            createPlugInRanger();
        } else {
            throw new RuntimeException("ranger服务异常!");

        }
    }

    private void createPlugInRanger() {
        // Builds the Ranger service definition: the presto login, the Presto JDBC driver, an SSL
        // JDBC URL on port 8146 with the hive catalog, and the users allowed to download policies.
        HashMap<String, Object> configs = new HashMap<>();
        AbstractHost prestoServer = CollUtil.getFirst(getProcessHosts("PrestoServerMaster"));
        configs.put("username", "presto");
        configs.put("password", "<PRESTO_PASSWORD>");
        configs.put("jdbc.driverClassName", "io.prestosql.jdbc.PrestoDriver");
        configs.put("jdbc.url", "jdbc:presto://"+prestoServer.getHostname()+":8146/hive/default?SSL=true&SSLKeyStorePath=/etc/security/https/presto.keystore&SSLKeyStorePassword=<KEYSTORE_PASSWORD>");
        configs.put("policy.download.auth.users", "presto,hdfs");
        // The returned text is only logged, and a failed registration is not detected here.
        String result = extraIFace.createPlugInRanger("presto", configs);
        log.info(result);
    }

    @Available(fid = "ACTIVEAUTHORITY")
    public boolean isActiveOn() {
        // Returns true only when Ranger is installed and available and access-control.properties
        // is absent; any exception, including a missing master host, gives false.
        try {
            AbstractServe ranger = sdpManager.getServeByName("Ranger");
            AbstractHost prestoServer = CollUtil.getFirst(getProcessHosts("PrestoServerMaster"));
            if (ranger.isInstalled() && ranger.isAvailable()) {
                if (prestoServer.isFileExist(getSdpManager().getHome() + "/presto/etc/access-control.properties")) {
                    return false;
                } else {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    @Function(id = "INACTIVEAUTHORITY", name = "关闭权限管理")
    public void inactiveAuthority() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (ranger.isInstalled() && ranger.isAvailable()) {
            AbstractProcess<AbstractHost> prestoServer = getProcessByName("PrestoServerMaster");
            prestoServer.stop();
            AbstractProcess<SdpHost532Impl> impl = getProcessByNameForImpl(prestoServer.getName());
            SdpHost532Impl hostImpl = CollUtil.getFirst(impl.getHosts());
            // Reverses activeAuthority in the same order: stop, switch off Ranger on the first
            // master host, restart, then remove the plugin, whose result is only logged.
            hostImpl.prestoCloseRanger();
            prestoServer.start();
            String result = extraIFace.removePlugInRanger("presto");
            log.info(result);
        } else {
            throw new RuntimeException("ranger服务异常!");

        }
    }

    @Available(fid = "INACTIVEAUTHORITY")
    public boolean isInActiveOn() {
        // Mirrors isActiveOn: true only when Ranger is running and access-control.properties
        // exists; any exception gives false.
        try {
            AbstractServe ranger = sdpManager.getServeByName("Ranger");
            AbstractHost prestoServer = CollUtil.getFirst(getProcessHosts("PrestoServerMaster"));
            if (ranger.isInstalled() && ranger.isAvailable()) {
                if (prestoServer.isFileExist(getSdpManager().getHome() + "/presto/etc/access-control.properties")) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void callbackServe() {
        // When Ranger is running, syncs through the first RangerAdmin host's port 6080 as admin;
        // otherwise nothing happens.
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (ranger.isInstalled() && ranger.isAvailable()) {
            String hostname  = CollUtil.getFirst(ranger.getProcessByName("RangerAdmin").getHosts()).getName();
            extraIFace.rangerSync("http://" + hostname + ":6080", "admin", "<RANGER_ADMIN_PASSWORD>");
        }
    }


}
