/*
 * Registers the Presto service, which depends on Hive, runs in multi-role mode and copies the HDFS
 * core and hdfs site files into presto/etc. On init it creates an LDAP user on every managed host,
 * and extendProperties builds the displayed addresses from the first PrestoServerMaster host and
 * the Hive Metastore host. Two functions switch Ranger authorization on or off: each stops the
 * master, rewrites its config through the host implementation, restarts it, then adds or removes
 * the Ranger plugin. Their availability checks both depend on whether access-control.properties
 * exists under the master's presto/etc.
 */
package com.galrotix.gsq.libraries.v531.prestosql;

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

import com.galrotix.gsq.libraries.utils.SdpRangerIFace;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.hive.Hive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

@Serve(version = "350", type = ClassifyHandler.BIGDATA,depends = Hive.class,handler = ServeHandler.MULTI_ROLE_MODE,
        appends = {
                "HDFS:core-site.xml:default:presto/etc/",
                "HDFS:hdfs-site.xml:default:presto/etc/",
        },labels = {"SQL引擎","实时查询"},pkg = "presto",
        description = "提供sql查询的数据仓库",order = 10)
@Slf4j
public class PrestoSQL extends AbstractServe {

    // Injected client used to create, remove and sync Ranger plugin definitions.
    @Autowired
    SdpRangerIFace sdpRangerIFace;

    @Override
    protected void initServe(Blueprint.Serve serve) {
        // Loops over every host known to the host manager, not only Presto hosts, and casts each
        // one's expected instance to SdpHost531Impl; a host of another type would raise
        // ClassCastException.
        for (AbstractHost host : sdpManager.getHostManager().getHosts()) {
            SdpHost531Impl impl = (SdpHost531Impl) sdpManager.getExpectHostByName(host.getName());
            impl.createLDAPUser("presto",9005);
        }
    }

    @Override
    protected void extendProperties(Map<String, String> properties) {
        // Only the first master host feeds the web and JDBC addresses; CollUtil.getFirst returns
        // null when there is no master host.
        AbstractHost prestoServer = CollUtil.getFirst(getProcessHosts("PrestoServerMaster"));
        List<String> workers = new ArrayList<>();
        // Masters are counted along with workers, so one master and three workers report a worker
        // count of 4.
        getProcessHosts("PrestoServerMaster").forEach(host -> {
            workers.add(host.getName());
        });
        getProcessHosts("PrestoServerWorker").forEach(host -> {
            workers.add(host.getName());
        });

        // The Metastore address is taken from the first host of Hive's Metastore process and
        // paired with the fixed thrift port 9083.
        AbstractHost metaStore = CollUtil.getFirst(sdpManager.getServeByName("Hive").getProcessByName("Metastore").getHosts());
        properties.put("WEB地址", "https://"+prestoServer.getHostname()+":8146");
        properties.put("JDBC地址","jdbc:presto://"+prestoServer.getName()+":8146/hive");
        properties.put("kerberos认证","开启");
        try {

            // The presence of access-control.properties is read as authorization being on; any
            // exception during the check is logged and reported as a failed lookup, so building
            // the other properties continues.
            if (prestoServer.isFileExist(getSdpManager().getHome() + "/presto/etc/access-control.properties")) {
                properties.put("权限管理","开启");
            }else {
                properties.put("权限管理","关闭");
            }
        }catch (Exception e){
            properties.put("权限管理","获取失败");
            String errorMsg = StrUtil.format("{}服务获取权限管理异常: {}",getName(),e.getMessage());
            log.error(errorMsg);
        }
        properties.put("Metastore地址","thrift://"+metaStore.getName()+":9083");
        // The data directory is the node.data-dir entry of the default node.properties content.
        properties.put("数据目录",getConfigDefaultContentToMap("node.properties").get("node.data-dir"));
        properties.put("worker数量",workers.size()+"");
    }


    @Function(id = "ACTIVEAUTHORITY", name = "开启权限管理")
    public void activeAuthority(){
        // Nothing on the Presto master is touched unless Ranger is both installed and available.
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if(!ranger.isInstalled() || !ranger.isAvailable()) {
            throw new RuntimeException("ranger服务异常!");
        }
        //1.重启Presto主进程
        //1.1修改配置
        //1.2更改配置文件后重新启动主进程
        AbstractProcess<AbstractHost> prestoServer = getProcessByName("PrestoServerMaster");
        // The first RangerAdmin host's name is handed to the host implementation so Presto can be
        // pointed at that Ranger admin.
        String hostname = CollUtil.getFirst(ranger.getProcessByName("RangerAdmin").getHosts()).getName();
        // The master is stopped before its config changes and started afterwards so the new config
        // is loaded; the plugin is registered only after the restart.
        prestoServer.stop();

        // Looks up the same process again, typed to SdpHost531Impl, to reach prestoOpenRanger;
        // only the first host is reconfigured.
        AbstractProcess<SdpHost531Impl> impl = getProcessByNameForImpl(prestoServer.getName());
        SdpHost531Impl hostImpl = CollUtil.getFirst(impl.getHosts());
        hostImpl.prestoOpenRanger(hostname);
        prestoServer.start();
        //2.添加presto组件ranger插件
        createPlugInRanger();
    }

    private void createPlugInRanger(){
        // Builds the Ranger service config: the presto account, the Presto JDBC driver, an SSL
        // JDBC URL on the first master at port 8146, and the users allowed to download policies.
        HashMap<String, Object> configs = new HashMap<>();
        AbstractHost prestoServer = CollUtil.getFirst(getProcessHosts("PrestoServerMaster"));
        configs.put("username","presto");
        configs.put("password","<PRESTO_PASSWORD>");
        configs.put("jdbc.driverClassName","io.prestosql.jdbc.PrestoDriver");
        configs.put("jdbc.url","jdbc:presto://"+prestoServer.getHostname()+":8146/hive/default?SSL=true&" +
                "SSLKeyStorePath=/etc/security/https/presto.keystore&SSLKeyStorePassword=<KEYSTORE_PASSWORD>");
        configs.put("policy.download.auth.users","presto,hdfs");
        String result = sdpRangerIFace.createPlugInRanger("presto",configs);
        log.info(result);
    }


    @Available(fid = "ACTIVEAUTHORITY")
    public boolean isActiveOn(){
        // The function is offered only while Ranger is usable and access-control.properties is
        // absent; any exception hides it by returning false.
        try {
            AbstractServe ranger = sdpManager.getServeByName("Ranger");
            AbstractHost prestoServer = CollUtil.getFirst(getProcessHosts("PrestoServerMaster"));
            if(!ranger.isInstalled() || !ranger.isAvailable()) {
                return false;
            }
            return !prestoServer.isFileExist(getSdpManager().getHome() + "/presto/etc/access-control.properties");
        }catch (Exception e){
            return false;
        }
    }

    @Function(id = "INACTIVEAUTHORITY", name = "关闭权限管理")
    public void inactiveAuthority(){
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if(!ranger.isInstalled() || !ranger.isAvailable()) {
            throw new RuntimeException("ranger服务异常!");
        }
        //1.重启Presto主进程
        //1.1修改配置
        //1.2更改配置文件后重新启动主进程
        AbstractProcess<AbstractHost> prestoServer = getProcessByName("PrestoServerMaster");
        // Follows the same stop, reconfigure, start order as activeAuthority, and afterwards
        // removes the presto plugin from Ranger.
        prestoServer.stop();
        AbstractProcess<SdpHost531Impl> impl = getProcessByNameForImpl(prestoServer.getName());
        SdpHost531Impl hostImpl = CollUtil.getFirst(impl.getHosts());
        hostImpl.prestoCloseRanger();
        prestoServer.start();
        //2.移除presto组件ranger插件
        String result = sdpRangerIFace.removePlugInRanger("presto");
        log.info(result);
    }

    @Available(fid = "INACTIVEAUTHORITY")
    public boolean isInActiveOn(){
        try {
            AbstractServe ranger = sdpManager.getServeByName("Ranger");
            AbstractHost prestoServer = CollUtil.getFirst(getProcessHosts("PrestoServerMaster"));
            if(!ranger.isInstalled() || !ranger.isAvailable()) {
                return false;
            }
            // Mirrors isActiveOn: this function is offered only while the access-control file
            // exists.
            return prestoServer.isFileExist(getSdpManager().getHome() + "/presto/etc/access-control.properties");
        }catch (Exception e){
            return false;
        }
    }

    @Override
    protected void callbackServe() {
        //同步ranger服务
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        // Returns quietly when Ranger is not installed or not available, so the callback does not
        // fail for that reason.
        if (!ranger.isInstalled() || !ranger.isAvailable()) {
            return;
        }
        String hostname = CollUtil.getFirst(ranger.getProcessByName("RangerAdmin").getHosts()).getName();
        // The sync targets the first RangerAdmin host on port 6080 over plain HTTP with the admin
        // account.
        sdpRangerIFace.rangerSync("http://" + hostname + ":6080", "admin", "<RANGER_ADMIN_PASSWORD>");
    }

}
