/*
 * Manages the HBase service: it creates the hbase LDAP user on every host, reports addresses and
 * directories read from hbase-site.xml, and offers two operations that switch Ranger authorization
 * on or off. Each switch requires Ranger to be installed and available. It stops HMaster and
 * HRegionServer, changes each region-server host and the stored hbase-site.xml, and restarts both
 * processes. It then registers or removes the Ranger plugin. The coprocessor entry in
 * hbase-site.xml is the shared state that the availability checks read, so only the opposite
 * switch is offered. Service health comes from the first active host.
 */
package com.galrotix.gsq.libraries.v531.hbase;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Available;
import cn.gsq.sdp.core.annotation.Function;
import cn.gsq.sdp.core.annotation.Serve;
import cn.hutool.core.collection.CollUtil;

import com.google.common.base.Joiner;
import com.galrotix.gsq.libraries.utils.SdpRangerIFace;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.hdfs.HDFS;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
@Serve(version = "2.3.6", type = ClassifyHandler.BIGDATA, handler = ServeHandler.MASTER_SLAVE_MODE, depends = HDFS.class,
        labels = {"数仓", "实时查询"}, pkg = "hbase",
        description = "一个可支持实时查询的分布式数据仓库", order = 6)
public class HBase extends AbstractServe {

    @Autowired
    SdpRangerIFace extraIFace;
    // Authorization counts as on only when this key holds exactly rangerValue; a missing or
    // different value counts as off.
    private final String rangerKey = "hbase.coprocessor.master.classes";
    private final String rangerValue = "org.apache.ranger.authorization.hbase.RangerAuthorizationCoprocessor";

    @Override
    protected void initServe(Blueprint.Serve serve) {
        for (AbstractHost host : sdpManager.getHostManager().getHosts()) {
            SdpHost531Impl expectHostByName = (SdpHost531Impl) sdpManager.getExpectHostByName(host.getName());
            expectHostByName.createLDAPUser("hbase", 9006);
        }
    }

    @Override
    protected void extendProperties(Map<String, String> properties) {
        Map<String, String> hbaseSiteMap = getConfigDefaultContentToMap("hbase-site.xml");
        List<AbstractHost> hMasterHosts = this.getProcessByName("HMaster").getHosts();
        // Client and web addresses list every HMaster host by name, with ports 16000 and 16010;
        // for example, masters m1 and m2 give m1:16000,m2:16000.
        String address = Joiner.on(",").join(hMasterHosts.stream().map(host -> host.getName() + ":16000").collect(Collectors.toList()));
        String webAddress = Joiner.on(",").join(hMasterHosts.stream().map(host -> host.getName() + ":16010").collect(Collectors.toList()));
        properties.put("地址", address);
        properties.put("WEB地址", webAddress);
        // Kerberos is always reported as on; the value is not read from the config.
        properties.put("kerberos认证", "开启");
        if (Objects.equals(hbaseSiteMap.get(rangerKey), rangerValue)) {
            properties.put("权限管理", "开启");
        } else {
            properties.put("权限管理", "关闭");
        }
        properties.put("ZK地址", hbaseSiteMap.get("hbase.zookeeper.quorum"));
        properties.put("数据目录", hbaseSiteMap.get("hbase.rootdir"));
        properties.put("本地缓存", hbaseSiteMap.get("hbase.tmp.dir"));
    }

    @Function(id = "ACTIVEAUTHORITY", name = "开启权限管理")
    public void activeAuthority() {
        // The switch is refused with a RuntimeException unless Ranger is both installed and
        // available, and in that case no process is stopped.
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (ranger.isInstalled() && ranger.isAvailable()) {
            AbstractProcess<AbstractHost> hRegionServer = this.getProcessByName("HRegionServer");
            AbstractProcess<AbstractHost> hMaster = this.getProcessByName("HMaster");
            // The plugin points at the first RangerAdmin host; CollUtil.getFirst returns null for
            // an empty list, and getName then fails.
            String hostname = CollUtil.getFirst(ranger.getProcessByName("RangerAdmin").getHosts()).getName();
            // Both processes are stopped before the host changes and started only after the config
            // update, so they restart with the new settings; an exception in between leaves them
            // stopped.
            hMaster.stop();
            hRegionServer.stop();
            AbstractProcess<SdpHost531Impl> impl = getProcessByNameForImpl(hRegionServer.getName());
            for (SdpHost531Impl hostImpl : impl.getHosts()) {
                // The stored config is updated for each host where the change succeeds, and each
                // update writes the same key; if every host fails, the key is never set and
                // isActiveOn keeps offering this switch.
                if (hostImpl.hbaseOpenRanger(hostname)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(rangerKey, rangerValue);
                    this.updateConfigDefault("hbase-site.xml", map);
                }
            }
            hMaster.start();
            hRegionServer.start();
            createPlugInRanger();
            return;
        }
        throw new RuntimeException("ranger服务异常!");
    }

    private void createPlugInRanger() {
        HashMap<String, Object> configs = new HashMap<>();
        AbstractServe zookeeper = sdpManager.getServeByName("Zookeeper");
        // This quorum holds hostnames only, unlike the Flink config, because the port is passed
        // separately as clientPort.
        String zkConn = zookeeper.getHosts().parallelStream().map(AbstractHost::getHostname).collect(Collectors.joining(","));
        configs.put("username", "hbase");
        configs.put("password", "<RANGER_PLUGIN_PASSWORD>");
        configs.put("hadoop.security.authentication", "kerberos");
        configs.put("hbase.master.kerberos.principal", "hbase/_HOST@EXAMPLE.COM");
        configs.put("hbase.security.authentication", "kerberos");
        configs.put("hbase.zookeeper.property.clientPort", "2181");
        configs.put("hbase.zookeeper.quorum", zkConn);
        configs.put("zookeeper.znode.parent", "/hbase");
        configs.put("commonNameForCertificate", "");
        configs.put("policy.download.auth.users", "hbase,hdfs");
        String result = extraIFace.createPlugInRanger("hbase", configs);
        log.info(result);
    }

    @Available(fid = "ACTIVEAUTHORITY")
    public boolean isActiveOn() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (ranger.isInstalled() && ranger.isAvailable()) {
            Map<String, String> hbaseSiteMap = getConfigDefaultContentToMap("hbase-site.xml");
            // Offered only while the coprocessor key does not hold the Ranger class, so it
            // disappears once authorization is on.
            return !Objects.equals(hbaseSiteMap.get(rangerKey), rangerValue);
        }
        return false;
    }

    @Function(id = "INACTIVEAUTHORITY", name = "关闭权限管理")
    public void inactiveAuthority() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (ranger.isInstalled() && ranger.isAvailable()) {
            AbstractProcess<AbstractHost> hRegionServer = this.getProcessByName("HRegionServer");
            AbstractProcess<AbstractHost> hMaster = this.getProcessByName("HMaster");
            hMaster.stop();
            hRegionServer.stop();
            AbstractProcess<SdpHost531Impl> impl = getProcessByNameForImpl(hRegionServer.getName());
            for (SdpHost531Impl hostImpl : impl.getHosts()) {
                if (hostImpl.hbaseCloseRanger()) {
                    // For each successful host the map is reread and written back without the key;
                    // after the first pass the key is already gone, so later passes write the same
                    // content.
                    Map<String, String> defaultContentToMap = getConfigDefaultContentToMap("hbase-site.xml");
                    defaultContentToMap.remove(rangerKey);
                    getConfigByName("hbase-site.xml").updateDefaultConfig(defaultContentToMap);
                }
            }
            hMaster.start();
            hRegionServer.start();
            // The Ranger plugin is removed only after the restart, and its result is only logged.
            String result = extraIFace.removePlugInRanger("hbase");
            log.info(result);
            return;
        }
        throw new RuntimeException("ranger服务异常!");
    }

    @Available(fid = "INACTIVEAUTHORITY")
    public boolean isInActiveOn() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (ranger.isInstalled() && ranger.isAvailable()) {
            Map<String, String> hbaseSiteMap = getConfigDefaultContentToMap("hbase-site.xml");
            // Mirrors isActiveOn: offered only when the key holds the Ranger class.
            return Objects.equals(hbaseSiteMap.get(rangerKey), rangerValue);
        }
        return false;
    }

    @Override
    public RpcRespond<String> isServeAvailable() {
        Set<AbstractHost> hosts = getHosts();
        // Only the first active host in set iteration order is asked, and its answer is returned
        // even when it reports failure; no other host is tried.
        for (AbstractHost host : hosts) {
            if (host.isHostActive()) {
                SdpHost531Impl hostImpl = (SdpHost531Impl) sdpManager.getExpectHostByName(host.getHostname());
                return hostImpl.checkServe("hbase", "");
            }
        }
        // Reached when the host set is empty or no host is active.
        return new RpcRespond<>(false, "节点均不可用", "节点均不可用");
    }
}
