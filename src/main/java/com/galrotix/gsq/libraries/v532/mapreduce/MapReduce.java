/*
 * Registers the MapReduce service, which depends on HDFS, and supplies its setup and status hooks.
 * On init it creates principals through the Kerby interface and a keytab on each host.
 * extendProperties shows job history settings read from the default mapred-site.xml content.
 * Availability comes from the first active host, and one job history web UI entry is built per
 * host from its resolved IP address.
 */
package com.galrotix.gsq.libraries.v532.mapreduce;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.WebUI;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;

import com.galrotix.gsq.libraries.utils.HostUtil;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.SdpKerbyIFace;
import com.galrotix.gsq.libraries.v532.hdfs.HDFS;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * mapreduce运行框架组件类
 **/
@Slf4j
@SuppressWarnings("AlibabaUndefineMagicConstant")
@Serve(version = "3.2.1", depends = HDFS.class, handler = ServeHandler.FRAGMENT_ALONE_MODE,
    type = ClassifyHandler.BIGDATA, labels = {"计算框架", "Hadoop"}, pkg = "hadoop",
    order = 2, description = "Hadoop原生运算框架")
public class MapReduce extends AbstractServe {

    @Autowired
    SdpKerbyIFace extraIFace;

    // The normal user "hdfs" is created once, before the loop, while the "mapred" machine user and
    // its keytab are created once per host.
    @Override
    protected void initServe(Blueprint.Serve serve) {
        // 创建hdfs用户
        extraIFace.createNormalUser("hdfs");
        for (AbstractHost host : sdpManager.getHostManager().getHosts()) {
            // 创建机器节点账户
            extraIFace.createMachineUser("mapred", host.getHostname());
            // Looks the host up by host.getName(), while isServeAvailable looks hosts up by
            // getHostname().
            SdpHost532Impl impl = sdpManager.getExpectHostByName(host.getName());
            // 创建keyTab
            impl.createKeytab(HostUtil.getHostname(), "mapred", host.getHostname(), "9003");
        }
    }

    @Override
    protected void extendProperties(Map<String, String> properties) {
        // Map.get returns null for any of these keys absent from the file, so that property then
        // holds null.
        Map<String, String> mrSiteMap = this.getConfigDefaultContentToMap("mapred-site.xml");
        properties.put("TCP地址", mrSiteMap.get("mapreduce.jobhistory.address"));
        properties.put("WEB地址", mrSiteMap.get("mapreduce.jobhistory.webapp.address"));
        // Shown as enabled as a fixed value, not read from any config.
        properties.put("kerberos认证", "开启");
        properties.put("中间结果", mrSiteMap.get("mapreduce.jobhistory.intermediate-done-dir"));
        properties.put("最终结果", mrSiteMap.get("mapreduce.jobhistory.done-dir"));
    }

    @Override
    public RpcRespond<String> isServeAvailable() {
        Set<AbstractHost> hosts = this.getHosts();
        // Only the first active host met in the set's iteration order is checked, and its result
        // is returned as is. An empty set or one with no active host falls through to the failure
        // reply.
        for (AbstractHost host : hosts) {
            if (host.isHostActive()) {
                SdpHost532Impl hostImpl = sdpManager.getExpectHostByName(host.getHostname());
                return hostImpl.checkServe("mapreduce", "");
            }
        }
        return new RpcRespond<>(false, "节点均不可用", "节点均不可用");
    }

    @Override
    public List<WebUI> getWebUIs() {
        List<WebUI> list = new ArrayList<>();
        // Builds a URL for every host of the service, not only the JobHistoryServer host; 19888
        // matches JobHistoryServer.getPort and the webapp address in mapred-site.xml.
        for (AbstractHost host : this.getHosts()) {
            try {
                InetAddress inetAddress = InetAddress.getByName(host.getHostname());
                String ipAddress = inetAddress.getHostAddress();

                WebUI webUI = new WebUI();
                webUI.setUrl("http://" + ipAddress + ":19888");
                webUI.setName("jobHistoryUI");

                list.add(webUI);
            } catch (Exception e) {
                log.error("mapreduce 获取 webUI 异常：{}", e.getMessage());
                continue;
            }
        }
        return list;
    }
}
