/*
 * Defines the Hive service. On init it creates a hive LDAP user on every host. It builds its
 * display properties from the Metastore and HiveServer2 hosts, hive-site.xml and the HDFS
 * core-site.xml. It offers two functions that switch Ranger authorization on or off by stopping
 * HiveServer2, changing each of its hosts and starting it again. Whether hiveserver2-site.xml
 * exists on the first HiveServer2 host is the marker for authorization. extendProperties and both
 * availability checks read that marker.
 */
package com.galrotix.gsq.libraries.v531.hive;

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

import com.galrotix.gsq.libraries.utils.SdpRangerIFace;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.yarn.YARN;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
@Serve(version = "3.1.2",
        type = ClassifyHandler.BIGDATA,
        handler = ServeHandler.FRAGMENT_ALONE_MODE,
        depends = YARN.class,
        labels = {"SQL引擎", "数仓", "Hadoop"},
        pkg = "hive",
        description = "基于Hadoop生态的数据仓库",
        order = 5)
public class Hive extends AbstractServe {

    // Client that creates and removes the hive plugin in Ranger.
    @Autowired
    SdpRangerIFace extraIFace;

    @Override
    protected void initServe(Blueprint.Serve serve) {
        //在每台主机上创建hive的LDAP用户
        Set<AbstractHost> hosts = sdpManager.getHostManager().getHosts();
        // Walks every host the host manager knows, not only this service's hosts. It resolves each
        // host's implementation by name, and createLDAPUser receives 9004 unchanged.
        for (AbstractHost host : hosts){
            SdpHost531Impl impl = sdpManager.getExpectHostByName(host.getName());
            impl.createLDAPUser("hive",9004);
        }
    }

    @Override
    protected void extendProperties(Map<String, String> properties) {

        AbstractProcess<AbstractHost> metastore = this.getProcessByName("Metastore");
        // Only the first host of each process is reported; CollUtil.getFirst gives null when a
        // process has no hosts, which makes the getName calls below throw.
        AbstractHost metastoreHost = CollUtil.getFirst(metastore.getHosts());
        AbstractProcess<AbstractHost> hiveServer2 = this.getProcessByName("HiveServer2");
        AbstractHost hiveServer2Host = CollUtil.getFirst(hiveServer2.getHosts());

        Map<String, String> hiveSiteMap = this.getConfigDefaultContentToMap("hive-site.xml");

        //需要根据hdfs服务名找到相应的规划类
        AbstractServe hdfs = sdpManager.getServeByName("HDFS");
        // fs.defaultFS from the HDFS default core-site.xml is later prefixed to the warehouse
        // directory for the data directory entry.
        String address = hdfs.getConfigDefaultContentToMap("core-site.xml").get("fs.defaultFS");

        properties.put("Metastore", metastoreHost.getName() + ":9083");
        properties.put("Hive JDBC", "jdbc:hive2://" + hiveServer2Host.getName() + ":10000");
        properties.put("kerberos认证", "开启");
        // The marker file under <home>/hive/conf on the HiveServer2 host decides on or off. If the
        // check throws, the entry records a fetch failure and the error is logged instead of
        // aborting the property build.
        try {
            boolean exist = hiveServer2Host.isFileExist(sdpManager.getHome() + "/hive/conf/" + "hiveserver2-site.xml");
            if (exist) {
                properties.put("权限管理", "开启");
            } else {
                properties.put("权限管理", "关闭");
            }
        }catch (Exception e){
            properties.put("权限管理", "获取失败");
            String errorMsg  = StrUtil.format("{}服务获取权限管理异常: {}",this.getName(),e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
        }
        properties.put("JDBC认证", "LDAP");
        properties.put("LDAP地址", hiveSiteMap.get("hive.server2.authentication.ldap.url"));
        properties.put("ZK地址", hiveSiteMap.get("hive.zookeeper.quorum"));
        properties.put("数据目录", address + hiveSiteMap.get("hive.metastore.warehouse.dir"));
        properties.put("元数据库", hiveSiteMap.get("javax.jdo.option.ConnectionURL").split("\\?")[0]);
    }
    @Function(id = "ACTIVEAUTHORITY", name = "开启权限管理")
    public void activeAuthority() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        // Fails before touching HiveServer2 unless Ranger is both installed and available.
        if (!ranger.isInstalled() || !ranger.isAvailable()) {
            throw new RuntimeException("ranger服务异常!");
        }
        AbstractProcess<AbstractHost> hiveServer = this.getProcessByName("HiveServer2");
        // Every HiveServer2 host is pointed at the name of the first RangerAdmin host.
        String rangerHost = CollUtil.getFirst(ranger.getProcessByName("RangerAdmin").getHosts()).getName();
        //2.先将原服务停止
        hiveServer.stop();
        //3.依次在各服务节点上开启ranger
        AbstractProcess<SdpHost531Impl> impl = this.getProcessByNameForImpl(hiveServer.getName());
        // HiveServer2 was stopped before this loop and is started only after every host is
        // switched. If any host call throws, the process stays stopped.
        for (SdpHost531Impl hostImpl : impl.getHosts()) {
            hostImpl.hiveOpenRanger(rangerHost);
        }
        //4.将该名称的进程重新启动
        hiveServer.start();

        // Registration runs last, after the restart; if it fails, the hosts keep Ranger enabled
        // with no plugin created.
        this.createPlugInRanger();
    }

    //创建Ranger服务插件
    private void createPlugInRanger() {
        HashMap<String, Object> configs = new HashMap<>();
        AbstractProcess<AbstractHost> pro = this.getProcessByName("HiveServer2");
        AbstractHost host = CollUtil.getFirst(pro.getHosts());
        String url = "jdbc:hive2://" + host.getHostname() + ":" + pro.getPort() + "/;user=hive;password=<HIVE_JDBC_PASSWORD>";
        configs.put("username", "hive");
        configs.put("password", "<RANGER_PLUGIN_PASSWORD>");
        configs.put("jdbc.driverClassName", "org.apache.hive.jdbc.HiveDriver");
        configs.put("jdbc.url", url);
        configs.put("commonNameForCertificate", "");
        configs.put("policy.download.auth.users", "hive,hdfs");
        // The returned string is only logged; success is not checked.
        String result = this.extraIFace.createPlugInRanger("hive", configs);
        log.info(result);
    }
    @Available(fid = "ACTIVEAUTHORITY")
    public boolean isActiveOn() {
        // Enabling is offered only when Ranger is installed and available and the marker file is
        // absent. Any exception, such as no HiveServer2 host, yields false.
        try {
            AbstractServe ranger = sdpManager.getServeByName("Ranger");
            AbstractProcess<AbstractHost> pro = this.getProcessByName("HiveServer2");
            AbstractHost host = CollUtil.getFirst(pro.getHosts());
            if (!ranger.isInstalled() || !ranger.isAvailable()) {
                return false;
            }
            //自行计算，可能会存在异常
            boolean exist = host.isFileExist(sdpManager.getHome() + "/hive/conf/" + "hiveserver2-site.xml");
            return !exist;
        }catch (Exception e){
            return false;
        }
    }

    @Function(id = "INACTIVEAUTHORITY", name = "关闭权限管理")
    public void inactiveAuthority() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (!ranger.isInstalled() || !ranger.isAvailable()) {
            throw new RuntimeException("ranger服务异常!");
        }
        AbstractProcess<AbstractHost> hiveServer = this.getProcessByName("HiveServer2");
        //2.先将原服务停止
        hiveServer.stop();
        //3.依次在各服务节点上关闭ranger
        AbstractProcess<SdpHost531Impl> impl = this.getProcessByNameForImpl(hiveServer.getName());
        for (SdpHost531Impl hostImpl : impl.getHosts()) {
            hostImpl.hiveCloseRanger();
        }
        //4.将该名称的进程重新启动
        hiveServer.start();
        // Removal happens after the restart, and its result is only logged.
        String result = this.extraIFace.removePlugInRanger("hive");
        log.info(result);
    }

    @Available(fid = "INACTIVEAUTHORITY")
    public boolean isInActiveOn() {
        // Mirrors isActiveOn: disabling is offered only while the marker file exists, and any
        // exception yields false.
        try {
            AbstractServe ranger = sdpManager.getServeByName("Ranger");
            AbstractProcess<AbstractHost> pro = this.getProcessByName("HiveServer2");
            AbstractHost host = CollUtil.getFirst(pro.getHosts());
            if (!ranger.isInstalled() || !ranger.isAvailable()) {
                return false;
            }
            //自行计算，可能会存在异常
            return host.isFileExist(sdpManager.getHome() + "/hive/conf/" + "hiveserver2-site.xml");
        }catch (Exception e){
            return false;
        }
    }

    public RpcRespond<String> isServeAvailable(){
        Set<AbstractHost> hosts = this.getHosts();
        // Asks only the first active host met in the set's iteration order and returns its
        // checkServe reply as is. The failure reply is returned only when no host is active.
        for(AbstractHost host:hosts){
            if(host.isHostActive()){
                SdpHost531Impl hostImpl = sdpManager.getExpectHostByName(host.getHostname());
                return hostImpl.checkServe("hive",host.getHostname());
            }
        }
        return new RpcRespond<>(false,"节点均不可用","节点均不可用");
    }
}
