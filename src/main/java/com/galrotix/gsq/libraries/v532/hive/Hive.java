/*
 * Describes Hive as a service that depends on YARN. It creates Kerberos principals and keytabs for
 * every cluster host, and publishes connection details built from the Metastore and HiveServer2
 * hosts and from config files. Two functions switch Ranger authorisation on or off. Each one stops
 * HiveServer2, changes every HiveServer2 host, restarts it, and then registers or removes the
 * Ranger plugin. Whether authorisation is on is read from the presence of hiveserver2-site.xml on
 * the HiveServer2 host, and the properties view and both availability checks all use that marker.
 * callbackServe resyncs Ranger when Ranger is up.
 */
package com.galrotix.gsq.libraries.v532.hive;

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
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.utils.HostUtil;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.SdpKerbyIFace;
import com.galrotix.gsq.libraries.v532.yarn.YARN;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
@Serve(version = "3.1.2",
        type = ClassifyHandler.BIGDATA,
        handler = ServeHandler.FRAGMENT_ALONE_MODE,
        pkg = "hive",
        labels = {"SQL引擎","数仓", "Hadoop"},
        description = "基于Hadoop生态的数据仓库",
        order = 5,
        depends = YARN.class)
public class Hive extends AbstractServe {

    @Autowired
    SdpKerbyIFace extraIFace;

    @Override
    protected void initServe(Blueprint.Serve serve) {
        //认证
        extraIFace.createNormalUser("hive");
        // Iterates every host known to the host manager, not only Hive's hosts, so each machine
        // gets a hive machine principal and keytab.
        for (AbstractHost host : sdpManager.getHostManager().getHosts()) {
            extraIFace.createMachineUser("hive", host.getHostname());
            SdpHost532Impl impl = (SdpHost532Impl) sdpManager.getExpectHostByName(host.getName());
            impl.createKeytab(HostUtil.getHostname(), "hive", host.getHostname(), "9004");
        }
    }

    protected void extendProperties(Map<String, String> properties) {
        // Only the first host of each process is shown in the properties.
        AbstractHost metastore = CollUtil.getFirst(getProcessByName("Metastore").getHosts());
        AbstractHost hiveServer2 = CollUtil.getFirst(getProcessByName("HiveServer2").getHosts());
        Map<String, String> hiveSiteMap = getConfigDefaultContentToMap("hive-site.xml");
        String address = sdpManager.getServeByName("HDFS").getConfigDefaultContentToMap("core-site.xml").get("fs.defaultFS");
        properties.put("Metastore", metastore.getName() + ":9083");
        properties.put("Hive JDBC", "jdbc:hive2://" + hiveServer2.getName() + ":10000");
        properties.put("kerberos认证", "开启");
        try {
            // The remote file check may throw. The catch records "获取失败" so the remaining
            // properties are still filled in.
            boolean hiveserver2SiteExist = hiveServer2.isFileExist(getSdpManager().getHome() + "/hive/conf/hiveserver2-site.xml");
            if (hiveserver2SiteExist) {
                properties.put("权限管理", "开启");
            } else {
                properties.put("权限管理", "关闭");
            }
        } catch (Exception e) {
            properties.put("权限管理", "获取失败");
            String errorMsg = StrUtil.format("{}服务获取权限管理异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
        }
        properties.put("ZK地址", hiveSiteMap.get("hive.zookeeper.quorum"));
        properties.put("数据目录", address + hiveSiteMap.get("hive.metastore.warehouse.dir"));
        properties.put("元数据库", hiveSiteMap.get("javax.jdo.option.ConnectionURL").split("\\?")[0]);
    }

    @Function(id = "ACTIVEAUTHORITY", name = "开启权限管理")
    public void activeAuthority() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (ranger.isInstalled() && ranger.isAvailable()) {
            AbstractProcess<AbstractHost> hiveServer = getProcessByName("HiveServer2");
            // The Ranger admin address handed to each Hive host is the first RangerAdmin host.
            String hostname = CollUtil.getFirst(ranger.getProcessByName("RangerAdmin").getHosts()).getName();

            // HiveServer2 is stopped before the per-host changes and started afterwards, so it
            // comes back up with the Ranger settings in place. The plugin is created only after
            // that restart.
            hiveServer.stop();

            // Fetches the same process with its SdpHost532Impl host type so the Ranger-specific
            // host methods can be called.
            AbstractProcess<SdpHost532Impl> impl = getProcessByNameForImpl(hiveServer.getName());
            for (SdpHost532Impl hostImpl : impl.getHosts()) {
                hostImpl.hiveOpenRanger(hostname);
            }

            //启动hive
            hiveServer.start();
            //hive创建ranger插件
            createPlugInRanger();

        } else {
            throw new RuntimeException("ranger服务异常!");
        }
    }

    private void createPlugInRanger() {
        HashMap<String, Object> configs = new HashMap<>();
        AbstractHost hiveServer2 = CollUtil.getFirst(getProcessByName("HiveServer2").getHosts());
        String url = "jdbc:hive2://" + hiveServer2.getHostname() + ":10000/;" + "user=hive;password=HIVE_PASSWORD";
        configs.put("username", "hive");
        configs.put("password", "RANGER_ADMIN_PASSWORD");
        configs.put("jdbc.driverClassName", "org.apache.hive.jdbc.HiveDriver");
        configs.put("jdbc.url", url);
        configs.put("commonNameForCertificate", "");
        //修改授权用户
        configs.put("policy.download.auth.users", "hive,hdfs");
        // Registers the hive plugin in Ranger with the JDBC settings above and logs the returned
        // text.
        String result = extraIFace.createPlugInRanger("hive", configs);
        log.info(result);
    }

    @Available(fid = "ACTIVEAUTHORITY")
    public boolean isActiveOn() {
        boolean status;
        try {
            AbstractServe ranger = sdpManager.getServeByName("Ranger");
            AbstractHost hiveServer2 = CollUtil.getFirst(getProcessByName("HiveServer2").getHosts());
            if (ranger.isInstalled() && ranger.isAvailable()) {
                boolean hiveserver2SiteExist = hiveServer2.isFileExist(getSdpManager().getHome() + "/hive/conf/hiveserver2-site.xml");
                status = !hiveserver2SiteExist;
            } else {
                status = false;
            }
        } catch (Exception e) {
            status = false;
        }
        return status;
    }

    @Function(id = "INACTIVEAUTHORITY", name = "关闭权限管理")
    public void inactiveAuthority() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (ranger.isInstalled() && ranger.isAvailable()) {
            AbstractProcess<AbstractHost> hiveServer = getProcessByName("HiveServer2");
            hiveServer.stop();

            // As in activeAuthority, the per-host undo runs while HiveServer2 is stopped. The
            // plugin is removed only after the restart.
            AbstractProcess<SdpHost532Impl> impl = getProcessByNameForImpl(hiveServer.getName());
            for (SdpHost532Impl hostImpl : impl.getHosts()) {
                hostImpl.hiveCloseRanger();
            }

            //启动hive
            hiveServer.start();
            //删除hive ranger插件
            String result = extraIFace.removePlugInRanger("hive");
            log.info(result);
        } else {
            throw new RuntimeException("ranger服务异常!");
        }
    }

    @Available(fid = "INACTIVEAUTHORITY")
    public boolean isInActiveOn() {
        boolean status;
        try {
            AbstractServe ranger = sdpManager.getServeByName("Ranger");
            AbstractHost hiveServer2 = CollUtil.getFirst(getProcessByName("HiveServer2").getHosts());
            if (ranger.isInstalled() && ranger.isAvailable()) {
                status = hiveServer2.isFileExist(getSdpManager().getHome() + "/hive/conf/hiveserver2-site.xml");
            } else {
                status = false;
            }
        } catch (Exception e) {
            status = false;
        }
        return status;
    }

    //返回服务是否可用
    public RpcRespond<String> isServeAvailable() {
        Set<AbstractHost> hosts = getHosts();
        // Only the first active host in the set's iteration order is checked, and its result is
        // returned directly. Inactive hosts are skipped.
        for (AbstractHost host : hosts) {
            if (host.isHostActive()) {
                SdpHost532Impl hostImpl = (SdpHost532Impl) sdpManager.getExpectHostByName(host.getHostname());
                return hostImpl.checkServe("hive", host.getHostname());
            }
        }
        return new RpcRespond<>(false, "节点均不可用", "节点均不可用");
    }

    @Override
    protected void callbackServe() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        // When Ranger is not installed or not available, nothing is synced. Otherwise sync targets
        // the first RangerAdmin host on port 6080.
        if (ranger.isInstalled() && ranger.isAvailable()) {
            String hostname = CollUtil.getFirst(ranger.getProcessByName("RangerAdmin").getHosts()).getName();
            extraIFace.rangerSync("http://" + hostname + ":6080", "admin", "RANGER_ADMIN_PASSWORD");
        }
    }
}
