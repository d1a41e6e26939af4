/*
 * Defines the Ranger service on top of YARN. At init it creates the ranger Kerberos principals and
 * a keytab for every managed host. It publishes the RangerAdmin web address and MySQL connection
 * as display properties, and after start-up it waits and then asks the Kerberos helper to sync
 * Ranger through the admin web endpoint. Each method locates RangerAdmin by taking the first host
 * of that process, so all of them rely on the process being placed on at least one host.
 */
package com.galrotix.gsq.libraries.v532.ranger;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.WebUI;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.utils.HostUtil;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.SdpKerbyIFace;
import com.galrotix.gsq.libraries.v532.yarn.YARN;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * ranger 服务配置类
 */
@Slf4j
@Serve(
        version = "2.1.0",
        type = ClassifyHandler.BIGDATA,
        handler = ServeHandler.FRAGMENT_ALONE_MODE,
        depends = YARN.class,
        labels = "权限管理",
        pkg = "ranger",
        description = "Hadoop生态组件用户权限管理服务",
        order = 11
)
public class Ranger extends AbstractServe {

    /**
     * Kerberos helper used both for principal and keytab creation at init and for the Ranger sync
     * after start-up.
     */
    @Autowired
    SdpKerbyIFace extraIFace;

    @Override
    protected void initServe(Blueprint.Serve serve) {
        extraIFace.createNormalUser("ranger");
        for (AbstractHost host : sdpManager.getHostManager().getHosts()) {
            extraIFace.createMachineUser("ranger",host.getHostname());
            // The host is looked up again by name and cast, so every host in the manager must be
            // an SdpHost532Impl. The keytab call gets this machine's hostname first and the target
            // host's hostname as the principal host.
            SdpHost532Impl impl=(SdpHost532Impl)sdpManager.getExpectHostByName(host.getName());
            impl.createKeytab(HostUtil.getHostname(),"ranger",host.getHostname(),"9010");
        }
    }

    @Override
    protected void extendProperties(Map<String, String> properties) {

        // Port 6080 matches RangerAdmin.getPort; here the hostname is shown as is, while getWebUIs
        // resolves it to an IP.
        String hostname = CollUtil.getFirst(getProcessByName("RangerAdmin").getHosts()).getName();
       Map<String,String> map= getConfigDefaultContentToMap("install.properties");
        // db_host 已包含端口
        String dbHost= map.get("db_host");
        properties.put("WEB地址", "http://" + hostname + ":6080");
        properties.put("kerberos认证", "开启");
        properties.put("数据库类型", "MYSQL");
        properties.put("数据库地址", "mysql://" + dbHost + "/ranger");
    }

    @Override
    public List<WebUI> getWebUIs() {
        List<WebUI> list = new ArrayList<>();
        try {
            String hostname = CollUtil.getFirst(getProcessByName("RangerAdmin").getHosts()).getName();
            // Any failure is caught below and the method returns null rather than an empty list.
            // Examples are having no RangerAdmin host, where getFirst yields null, or an
            // unresolvable name.
            InetAddress inetAddress = InetAddress.getByName(hostname);
            String ipAddress = inetAddress.getHostAddress();
            WebUI webUI = new WebUI();
            webUI.setUrl("http://" + ipAddress + ":6080");
            webUI.setName("RangerAdmin");
            list.add(webUI);
            return list;
        } catch (Exception e) {
            log.error("ranger 获取 webUI 异常：" + e.getMessage());
            return null;
        }
    }

    @Override
    protected void callbackServe() {
        try {
            // Waits 15 s, then checks availability once, so if RangerAdmin is not yet up the sync
            // is skipped without retry; exceptions are only logged.
            Thread.sleep(15000);
            if (getProcessByName("RangerAdmin").isAvailable()){
                String hostname=CollUtil.getFirst(getProcessByName("RangerAdmin").getHosts()).getName();
               if (!extraIFace.
                        rangerSync("http://"+hostname+":6080",
                               "admin","<RANGER_ADMIN_PASSWORD>")){
                   log.error("ranger同步出错!");
               }
            }

        }catch(Exception e){
            log.error(e.getMessage(),e);
        }

    }
}
