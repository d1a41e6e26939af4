/*
 * Sets up the MapReduce serve on top of HDFS: at init it creates the mapred user on every host, it
 * copies job history addresses and directories from mapred-site.xml into the displayed properties,
 * checks availability through the first active host, and lists one history web UI per host by IP
 * address.
 */
package com.galrotix.gsq.libraries.v530.mapreduce;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.WebUI;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;

import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.hdfs.HDFS;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

@Serve(version = "3.2.1", type = ClassifyHandler.BIGDATA,
        handler = ServeHandler.FRAGMENT_ALONE_MODE, labels = {"计算框架", "Hadoop"}, pkg = "hadoop",
        description = "Hadoop原生运算框架", order = 2, depends = HDFS.class)
@Slf4j
public class MapReduce extends AbstractServe {

    @Override
    protected void initServe(Blueprint.Serve serve) {
        List<String> hostnames = serve.getAllProcessHostnames();
        for (String hostname : hostnames) {
            SdpHost530Impl impl = (SdpHost530Impl) sdpManager.getExpectHostByName(hostname);
            // Unlike Kibana, the user is created on every process host, not only the first.
            impl.createUser("mapred", 9003);
        }
    }

    @Override
    protected void extendProperties(Map<String, String> properties) {
        Map<String, String> mrSiteMap = getConfigDefaultContentToMap("mapred-site.xml");
        properties.put("TCP地址", mrSiteMap.get("mapreduce.jobhistory.address"));
        properties.put("WEB地址", mrSiteMap.get("mapreduce.jobhistory.webapp.address"));
        // Kerberos is reported as off as a fixed value, not read from any configuration.
        properties.put("kerberos认证", "关闭");
        properties.put("中间结果", mrSiteMap.get("mapreduce.jobhistory.intermediate-done-dir"));
        properties.put("最终结果", mrSiteMap.get("mapreduce.jobhistory.done-dir"));
    }


    @Override
    public RpcRespond<String> isServeAvailable() {
        Set<AbstractHost> hosts = getHosts();

        // The check runs on the first active host met in the set's iteration order and its result
        // is returned as is; later hosts are not tried even if that check fails.
        for (AbstractHost host : hosts) {
            if (host.isHostActive()) {
                SdpHost530Impl hostImpl = (SdpHost530Impl) sdpManager.getExpectHostByName(host.getHostname());
                return hostImpl.checkServe("mapreduce", "");
            }
        }
        // Reached only when no host is active, including when the set is empty.
        return new RpcRespond<>(false,  "节点均不可用",  "节点均不可用");
    }

    @Override
    public List<WebUI> getWebUIs() {
        ArrayList<WebUI> list = new ArrayList<>();
        for (AbstractHost host : getHosts()) {
            try {
                InetAddress inetAddress = InetAddress.getByName(host.getHostname());
                String ipAddress = inetAddress.getHostAddress();
                WebUI webUI = new WebUI();
                webUI.setUrl("http://" + ipAddress + ":19888");
                webUI.setName("jobHistoryUI");
                list.add(webUI);
            }catch (Exception e) {
                log.error("mapreduce 获取 webUI 异常：" + e.getMessage());
                continue;
            }
        }
        return list;
    }
}
