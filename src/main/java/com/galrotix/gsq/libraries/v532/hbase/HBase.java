/*
 * Registers HBase as a master/slave service that depends on HDFS, and drives its setup, summary
 * properties, health check, web UIs and the optional Ranger authorization switch. Setup creates
 * Kerberos principals and keytabs for every host. The two authority functions stop HMaster and
 * HRegionServer, patch each region server host and the default hbase-site.xml, restart both
 * processes, and then register or remove the Ranger plugin. Their availability checks and
 * extendProperties all read the same coprocessor key in hbase-site.xml, so at most one function is
 * offered at a time, and neither is offered while Ranger is down.
 */
package com.galrotix.gsq.libraries.v532.hbase;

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

import com.google.common.base.Joiner;
import com.galrotix.gsq.libraries.utils.HostUtil;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.SdpKerbyIFace;
import com.galrotix.gsq.libraries.v532.hdfs.HDFS;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Serve(version = "2.3.6", type = ClassifyHandler.BIGDATA, handler = ServeHandler.MASTER_SLAVE_MODE, depends = HDFS.class, labels = {"数仓", "实时查询"}, pkg = "hbase", description = "一个可支持实时查询的分布式数据仓库", order = 6)
public class HBase extends AbstractServe {

    private static final Logger log = LoggerFactory.getLogger(HBase.class);

    @Autowired
    SdpKerbyIFace extraIFace;
    // The presence of exactly this key/value pair in the default hbase-site.xml is the only flag
    // the service uses to decide whether Ranger authorization is on.
    private final String rangerKey = "hbase.coprocessor.master.classes";
    private final String rangerValue = "org.apache.ranger.authorization.hbase.RangerAuthorizationCoprocessor";

    @Override
    protected void initServe(Blueprint.Serve serve) {
        // The shared hbase principal is created once, then a machine principal and keytab for
        // every host in the host manager, not only the hosts that run HBase processes.
        extraIFace.createNormalUser("hbase");
        for (AbstractHost host : sdpManager.getHostManager().getHosts()) {
            extraIFace.createMachineUser("hbase", host.getHostname());
            SdpHost532Impl impl = (SdpHost532Impl) sdpManager.getExpectHostByName(host.getName());
            impl.createKeytab(HostUtil.getHostname(), "hbase", host.getHostname(), "9006");
        }
    }

    @Override
    protected void extendProperties(Map<String, String> properties) {
        Map<String, String> hbaseSiteMap = getConfigDefaultContentToMap("hbase-site.xml");
        List<AbstractHost> hMasterHosts = getProcessByName("HMaster").getHosts();
        // Example: HMaster hosts m1 and m2 give "m1:16000,m2:16000"; the web address is built the
        // same way with port 16010.
        String address = Joiner.on(",").join(hMasterHosts.stream().map(host -> host.getName() + ":16000").collect(Collectors.toList()));
        String webAddress = Joiner.on(",").join(hMasterHosts.stream().map(host -> host.getName() + ":16010").collect(Collectors.toList()));
        properties.put("地址", address);
        properties.put("WEB地址", webAddress);
        properties.put("kerberos认证", "开启");
        // Ranger is reported as on only when the key holds exactly the Ranger class; an absent key
        // or any other coprocessor value reads as off.
        if (Objects.equals(hbaseSiteMap.get(rangerKey), rangerValue)) {
            properties.put("权限管理", "开启");
        } else {
            properties.put("权限管理", "关闭");
        }
        // These values are copied as stored, so a key missing from the defaults passes null to
        // put.
        properties.put("ZK地址", hbaseSiteMap.get("hbase.zookeeper.quorum"));
        properties.put("数据目录", hbaseSiteMap.get("hbase.rootdir"));
        properties.put("本地缓存", hbaseSiteMap.get("hbase.tmp.dir"));
    }

    @Function(id = "ACTIVEAUTHORITY", name = "开启权限管理")
    public void activeAuthority() {
        // 检测 ranger 服务是否在线
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        // Ranger must be both installed and available, otherwise this throws before any process is
        // stopped.
        if (!ranger.isInstalled() || !ranger.isAvailable()) {
            throw new RuntimeException("ranger服务异常!");
        }
        // 获取 regionServer 和 Hmaster 节点
        AbstractProcess<AbstractHost> hRegionServer = this.getProcessByName("HRegionServer");
        AbstractProcess<AbstractHost> hMaster = this.getProcessByName("HMaster");
        String hostname = CollUtil.getFirst(ranger.getProcessByName("RangerAdmin").getHosts()).getName();
        // 关闭 hmaster hregionserver
        hMaster.stop();
        hRegionServer.stop();
        // 开启现有节点的authority
        AbstractProcess<SdpHost532Impl> impl = this.getProcessByNameForImpl(hRegionServer.getName());
        for (SdpHost532Impl hostImpl : impl.getHosts()) {
            // The hbase-site.xml default is written for each host whose patch returns true; a host
            // that returns false is skipped, and the processes are restarted either way.
            if (hostImpl.hbaseOpenRanger(hostname)) {
                HashMap<String, String> map = new HashMap<>();
                map.put(rangerKey, rangerValue);
                updateConfigDefault("hbase-site.xml", map);
            }
        }
        hMaster.start();
        hRegionServer.start();
        // 创建 ranger 插件服务
        createPlugInRanger();
    }

    // Builds the Kerberos and ZooKeeper connection settings Ranger needs to reach HBase, asks the
    // Kerberos interface to register an hbase plugin, and logs its reply.
    private void createPlugInRanger() {
        HashMap<String, Object> configs = new HashMap<>();
        AbstractServe zookeeper = sdpManager.getServeByName("Zookeeper");
        // Hostnames are joined without ports, in the iteration order of the host set, because
        // joining keeps encounter order even on a parallel stream; the port is sent separately as
        // clientPort.
        String zkConn = zookeeper.getHosts().parallelStream().map(AbstractHost::getHostname).collect(Collectors.joining(","));
        configs.put("username", "hbase");
        configs.put("password", "<password>");
        configs.put("hadoop.security.authentication", "kerberos");
        configs.put("hbase.master.kerberos.principal", "hbase/_HOST@CLUSTER.EXAMPLE");
        configs.put("hbase.security.authentication", "kerberos");
        configs.put("hbase.zookeeper.property.clientPort", "2181");
        configs.put("hbase.zookeeper.quorum", zkConn);
        configs.put("zookeeper.znode.parent", "/hbase");
        configs.put("commonNameForCertificate", "");
        configs.put("policy.download.auth.users", "hbase,hdfs");
        String result = extraIFace.createPlugInRanger("hbase", configs);
        log.info(result);
    }

    // Offered only while Ranger is installed and available and the coprocessor key does not yet
    // hold the Ranger class, which is the exact inverse of isInActiveOn under a live Ranger.
    @Available(fid = "ACTIVEAUTHORITY")
    public boolean isActiveOn() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (ranger.isInstalled() && ranger.isAvailable()) {
            Map<String, String> hbaseSiteMap = getConfigDefaultContentToMap("hbase-site.xml");
            return !Objects.equals(hbaseSiteMap.get(rangerKey), rangerValue);
        }
        return false;
    }

    @Function(id = "INACTIVEAUTHORITY", name = "关闭权限管理")
    public void inactiveAuthority() {
        // 检测 ranger 服务是否在线
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (!ranger.isInstalled() || !ranger.isAvailable()) {
            throw new RuntimeException("ranger服务异常!");
        }
        // 获取 regionServer 和 Hmaster 节点
        AbstractProcess<AbstractHost> hRegionServer = this.getProcessByName("HRegionServer");
        AbstractProcess<AbstractHost> hMaster = this.getProcessByName("HMaster");
        // 关闭 hmaster hregionserver
        hMaster.stop();
        hRegionServer.stop();
        // 关闭现有节点的authority
        AbstractProcess<SdpHost532Impl> impl = this.getProcessByNameForImpl(hRegionServer.getName());
        for (SdpHost532Impl hostImpl : impl.getHosts()) {
            // On success the key is removed from the defaults map and the whole map is written
            // back, so the entry is dropped rather than blanked.
            if (hostImpl.hbaseCloseRanger()) {
                Map<String, String> defaultContentToMap = getConfigDefaultContentToMap("hbase-site.xml");
                defaultContentToMap.remove(rangerKey);
                getConfigByName("hbase-site.xml").updateDefaultConfig(defaultContentToMap);
            }
        }
        hMaster.start();
        hRegionServer.start();
        // 删除安装的插件包
        String result = extraIFace.removePlugInRanger("hbase");
        log.info(result);
    }

    // Offered only while Ranger is installed and available and the Ranger class is currently set
    // on the coprocessor key.
    @Available(fid = "INACTIVEAUTHORITY")
    public boolean isInActiveOn() {
        // 检测 ranger 服务是否在线
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (ranger.isInstalled() && ranger.isAvailable()) {
            Map<String, String> hbaseSiteMap = getConfigDefaultContentToMap("hbase-site.xml");
            return Objects.equals(hbaseSiteMap.get(rangerKey), rangerValue);
        }
        return false;
    }

    @Override
    public RpcRespond<String> isServeAvailable() {
        Set<AbstractHost> hosts = this.getHosts();
        for (AbstractHost host : hosts) {
            // The first active host found runs the hbase check, and its answer is returned even if
            // it reports failure; the fixed failure is returned only when no host is active.
            if (host.isHostActive()) {
                SdpHost532Impl hostImpl = (SdpHost532Impl) sdpManager.getExpectHostByName(host.getHostname());
                return hostImpl.checkServe("hbase", "");
            }
        }
        return new RpcRespond<>(false, "节点均不可用", "节点均不可用");
    }

    @Override
    public List<WebUI> getWebUIs() {
        List<WebUI> list = new ArrayList<>();
        for (AbstractHost host : getProcessByName("HMaster").getHosts()) {
            try {
                // Each HMaster hostname is resolved to an IP for the URL; a host that fails to
                // resolve is logged and left out, so the list can be shorter than the number of
                // HMaster hosts, or empty.
                InetAddress inetAddress = InetAddress.getByName(host.getHostname());
                String ipAddress = inetAddress.getHostAddress();
                WebUI webUI = new WebUI();
                webUI.setUrl("http://" + ipAddress + ":16010");
                webUI.setName("HMasterUI-" + host.getHostname());
                list.add(webUI);
            } catch (Exception e) {
                log.error("hbase 获取 webUI 异常：" + e.getMessage());
                continue;
            }
        }
        return list;
    }

    @Override
    protected void callbackServe() {
        // 检测是否安装 ranger
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        // Sync runs only when Ranger is installed and available, using the first RangerAdmin host
        // on port 6080; otherwise the callback does nothing.
        if (ranger.isInstalled() && ranger.isAvailable()) {
            // 获取 RangerAdmin 所在主机名
            String hostname = CollUtil.getFirst(ranger.getProcessByName("RangerAdmin").getHosts()).getName();
            // 与 ranger 同步
            extraIFace.rangerSync("http://" + hostname + ":6080", "admin", "<password>");
        }
    }
}
