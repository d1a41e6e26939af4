/*
 * Registers MapReduce as a service that depends on HDFS. On init it creates the mapred user on
 * every cluster host. It exposes job-history settings, read from the default mapred-site.xml
 * content, as display properties. It checks availability through the first active service host,
 * and lists one job-history web address on port 19888 for each service host.
 */
package com.galrotix.gsq.libraries.v531.mapreduce;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.WebUI;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;

import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.hdfs.HDFS;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Serve(
        version = "3.2.1",
        type = ClassifyHandler.BIGDATA,
        handler = ServeHandler.FRAGMENT_ALONE_MODE,
        depends = {HDFS.class},
        labels = {"计算框架", "Hadoop"},
        pkg = "hadoop",
        description = "Hadoop原生运算框架",
        order = 2
)
public class MapReduce extends AbstractServe {

    @Override
    protected void initServe(Blueprint.Serve serve) {
        // Loops over every host known to the host manager, not only this service's hosts. Each
        // host is looked up again as its expected host so the SdpHost531Impl call is available;
        // the cast throws ClassCastException for any other host type.
        for (AbstractHost host : sdpManager.getHostManager().getHosts()) {
            SdpHost531Impl expectHost = (SdpHost531Impl) sdpManager.getExpectHostByName(host.getName());
            expectHost.createLDAPUser("mapred", 9003);
        }
    }

    @Override
    protected void extendProperties(Map<String, String> properties) {
        // These keys are filled by MapredSiteXml from the JobHistoryServer host. A key missing
        // from the default content yields null here.
        Map<String, String> mrSiteMap = getConfigDefaultContentToMap("mapred-site.xml");
        properties.put("TCP地址", mrSiteMap.get("mapreduce.jobhistory.address"));
        properties.put("WEB地址", mrSiteMap.get("mapreduce.jobhistory.webapp.address"));
        // Unlike the other entries, this value is a constant and is not read from the config.
        properties.put("kerberos认证", "开启");
        properties.put("中间结果",  mrSiteMap.get("mapreduce.jobhistory.intermediate-done-dir"));
        properties.put("最终结果",  mrSiteMap.get("mapreduce.jobhistory.done-dir"));
    }

    @Override
    public RpcRespond<String> isServeAvailable() {
        Set<AbstractHost> hosts = getHosts();
        // Only the first active host is checked. Its response is returned as is, even a failure,
        // and later hosts are never tried; with no active host, or no hosts at all, a failure
        // response is returned.
        for (AbstractHost host : hosts) {
            if (host.isHostActive()) {
                SdpHost531Impl hostImpl = (SdpHost531Impl) sdpManager.getExpectHostByName(host.getHostname());
                return hostImpl.checkServe("mapreduce", "");
            }
        }
        return new RpcRespond<>(false, "节点均不可用", "节点均不可用");
    }

    @Override
    public List<WebUI> getWebUIs() {
        List<WebUI> list = new ArrayList<>();
        // Each service host is resolved to its IP address and gets one entry on port 19888, the
        // port JobHistoryServer reports. A host whose lookup fails is logged and left out; the
        // others are still listed.
        for (AbstractHost host : getHosts()) {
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
