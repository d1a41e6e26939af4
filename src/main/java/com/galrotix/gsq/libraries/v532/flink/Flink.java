/*
 * Registers Flink as a service that depends on YARN. Initialization creates the flink Kerberos
 * user, then a host-bound user and keytab for each host; the web UI points at the FHistoryServer
 * host; and the callback syncs Ranger when Ranger is running. All Kerberos and Ranger calls go
 * through the injected SdpKerbyIFace.
 */
package com.galrotix.gsq.libraries.v532.flink;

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

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
@Serve(version = "1.17.2", type = ClassifyHandler.BIGDATA, handler = ServeHandler.STAND_ALONE_MODE,
        depends = {YARN.class}, labels = {"计算框架", "流式计算"},
        pkg = "flink", all = true,
        description = "Flink 是一个分布式系统，需要有效分配和管理计算资源才能执行流应用程序",
        order = 8)
public class Flink extends AbstractServe {


    // Injected by Spring; every Kerberos call and the Ranger sync below depend on it being set.
    @Autowired
    SdpKerbyIFace extraIFace;

    @Override
    protected void initServe(Blueprint.Serve serve) {
        extraIFace.createNormalUser("flink");
        // Each host gets its own machine principal and keytab; the cast requires the host model to
        // be SdpHost532Impl.
        for (AbstractHost host : sdpManager.getHostManager().getHosts()) {
            extraIFace.createMachineUser("flink", host.getHostname());
            ((SdpHost532Impl) sdpManager.getExpectHostByName(host.getName())).createKeytab(HostUtil.getHostname(), "flink", host.getHostname(), "9012");
        }
    }

    @Override
    public List<WebUI> getWebUIs() {
        List<WebUI> list = new ArrayList<>();
        try {
            // getFirst returns null for a process without hosts, so getName throws and the catch
            // below logs it.
            String hostname = CollUtil.getFirst(getProcessByName("FHistoryServer").getHosts()).getName();
            InetAddress inetAddress = InetAddress.getByName(hostname);
            String ipAddress = inetAddress.getHostAddress();
            WebUI webUI = new WebUI();
            webUI.setUrl("http://" + ipAddress + ":8093");
            webUI.setName("FHistoryServer");
            list.add(webUI);
            return list;
        } catch (Exception e) {
            log.error("flink 获取 webUI 异常：" + e.getMessage());
        }
        // Reached only after an exception, so callers get null rather than an empty list.
        return null;
    }

    @Override
    protected void callbackServe() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        // The sync runs only when Ranger is both installed and available; otherwise the callback
        // does nothing.
        if (ranger.isInstalled() && ranger.isAvailable()) {
            String hostname = CollUtil.getFirst(ranger.getProcessByName("RangerAdmin").getHosts()).getName();
            extraIFace.rangerSync("http://" + hostname + ":6080", "admin", "<RANGER_ADMIN_PASSWORD>");
        }
    }
}
