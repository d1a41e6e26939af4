/*
 * Publishes Hive's summary properties and turns Ranger authorization for HiveServer2 on or off.
 * extendProperties builds its display entries from the first Metastore and HiveServer2 hosts, this
 * service's hive-site.xml and HDFS's fs.defaultFS. activeAuthority and inactiveAuthority follow
 * the same order: check Ranger, stop HiveServer2, change each of its hosts, then start it again.
 * isServeAvailable hands the health check to the first active host.
 */
package com.galrotix.gsq.libraries.v530.hive;

import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.yarn.YARN;

import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

@Serve(version = "3.1.2", type = ClassifyHandler.BIGDATA, handler = ServeHandler.FRAGMENT_ALONE_MODE, depends = YARN.class,
        labels = {"SQL引擎", "数仓", "Hadoop"}, pkg = "hive", description = "基于Hadoop生态的数据仓库", order = 5)
@Slf4j
public class Hive extends AbstractServe {

    @Override
    protected void extendProperties(Map<String, String> properties) {
        // Both processes need at least one host, because CollUtil.getFirst gives null on an empty
        // list and the getName calls below would then throw.
        AbstractHost metastore = CollUtil.getFirst(getProcessByName("Metastore").getHosts());
        AbstractHost hiveServer2 = CollUtil.getFirst(getProcessByName("HiveServer2").getHosts());

        Map<String, String> hiveSiteMap = getConfigDefaultContentToMap("hive-site.xml");
        String address = sdpManager.getServeByName("HDFS").getConfigDefaultContentToMap("core-site.xml").get("fs.defaultFS");

        properties.put("Metastore", metastore.getName() + ":9083");
        properties.put("Hive JDBC", "jdbc:hive2://" + hiveServer2.getName() + ":10000");
        properties.put("kerberos认证", "关闭");
        //权限管理
        try {
            // Authorization counts as on when hiveserver2-site.xml exists under the platform home
            // on the HiveServer2 host. A RuntimeException from that remote check is logged and
            // shown as 获取失败, and the remaining properties are still filled.
            if (hiveServer2.isFileExist(getSdpManager().getHome() + "/hive/conf/hiveserver2-site.xml")) {
                properties.put("权限管理", "开启");
            } else {
                properties.put("权限管理", "关闭");
            }
        } catch (RuntimeException e) {
            properties.put("权限管理", "获取失败");
            String errorMsg = StrUtil.format("{}服务获取权限管理异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
        }

        properties.put("ZK地址", hiveSiteMap.get("hive.zookeeper.quorum"));
        properties.put("数据目录", address + hiveSiteMap.get("hive.metastore.warehouse.dir"));
        properties.put("元数据库", hiveSiteMap.get("javax.jdo.option.ConnectionURL").split("\\?")[0]);
    }

    @Override
    public void activeAuthority() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        // Ranger is checked before anything stops, so a missing or down Ranger leaves HiveServer2
        // running.
        if (!ranger.isInstalled() || !ranger.isAvailable()) {
            throw new RuntimeException("ranger服务异常!");
        }
        AbstractProcess<AbstractHost> hiveServer = getProcessByName("HiveServer2");
        String hostname = CollUtil.getFirst(ranger.getProcessByName("RangerAdmin").getHosts()).getName();
        //0.停止
        hiveServer.stop();
        // The typed lookup exposes SdpHost530Impl hosts. Each HiveServer2 host receives the first
        // RangerAdmin host's name through hiveOpenRanger while the process is down.
        AbstractProcess<SdpHost530Impl> impl = this.getProcessByNameForImpl(hiveServer.getName());
        for (SdpHost530Impl hostImpl : impl.getHosts()) {
            hostImpl.hiveOpenRanger(hostname);
        }
        //4。拉起
        hiveServer.start();
    }

    @Override
    public void inactiveAuthority() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (!ranger.isInstalled() || !ranger.isAvailable()) {
            throw new RuntimeException("ranger服务异常!");
        }
        AbstractProcess<AbstractHost> hiveServer = getProcessByName("HiveServer2");
        //0.停止
        hiveServer.stop();
        AbstractProcess<SdpHost530Impl> impl = this.getProcessByNameForImpl(hiveServer.getName());
        for (SdpHost530Impl hostImpl : impl.getHosts()) {
            hostImpl.hiveCloseRanger();
        }
        hiveServer.start();
    }

    @Override
    public RpcRespond<String> isServeAvailable() {
        Set<AbstractHost> hosts = this.getHosts();
        for (AbstractHost host : hosts) {
            // The first active host decides the result, and the hive check runs against that
            // host's own name. The failure response comes back only when no host is active.
            if (host.isHostActive()) {
                SdpHost530Impl hostImpl = (SdpHost530Impl) sdpManager.getExpectHostByName(host.getHostname());
                return hostImpl.checkServe("hive", host.getHostname());
            }
        }
        return new RpcRespond<>(false, "节点均不可用", "节点均不可用");
    }
}
