/*
 * Describes the HBase serve, which depends on HDFS, and supplies three runtime views of it. It
 * builds display properties from hbase-site.xml and the HMaster hosts, delegates the availability
 * check to one live host, and lists a web UI link for each HMaster. Both extendProperties and
 * getWebUIs look up the HMaster process by name, so that process must be registered for the serve.
 */
package com.galrotix.gsq.libraries.v530.hbase;

import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.WebUI;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;

import com.google.common.base.Joiner;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.hdfs.HDFS;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Serve(version = "2.3.6",
        type = ClassifyHandler.BIGDATA,
        handler = ServeHandler.MASTER_SLAVE_MODE,
        depends = HDFS.class,
        labels = {"数仓", "实时查询"},
        pkg = "hbase",
        description = "一个可支持实时查询的分布式数据仓库",
        order = 6
)
@Slf4j
public class HBase extends AbstractServe {

    /**
     * ranger
     */
    private final String rangerKey = "hbase.coprocessor.master.classes";
    private final String rangerValue = "org.apache.ranger.authorization.hbase.RangerAuthorizationCoprocessor";

    @Override
    protected void extendProperties(Map<String, String> properties) {
        Map<String, String> hbaseSiteMap = getConfigDefaultContentToMap("hbase-site.xml");
        List<AbstractHost> hMasterHosts = getProcessByName("HMaster").getHosts();
        // Each HMaster becomes name:port, so masters m1 and m2 give "m1:16000,m2:16000" for RPC
        // and the same with 16010 for the web address. No masters yields an empty string.
        String address = Joiner.on(",").join(hMasterHosts.stream().map(host -> host.getName() + ":16000").collect(Collectors.toList()));
        String webAddress = Joiner.on(",").join(hMasterHosts.stream().map(host -> host.getName() + ":16010").collect(Collectors.toList()));
        properties.put("地址", address);
        properties.put("WEB地址", webAddress);
        properties.put("kerberos认证", "关闭");
        // Permission management is shown as on only when the property equals exactly this class
        // name. A missing key, or a list naming other classes as well, is shown as off.
        if (Objects.equals(hbaseSiteMap.get(rangerKey), rangerValue)) {
            properties.put("权限管理", "开启");
        } else {
            properties.put("权限管理", "关闭");
        }
        // Values are copied as read, so a key absent from hbase-site.xml puts null into
        // properties.
        properties.put("ZK地址", hbaseSiteMap.get("hbase.zookeeper.quorum"));
        properties.put("数据目录", hbaseSiteMap.get("hbase.rootdir"));
        properties.put("本地缓存", hbaseSiteMap.get("hbase.tmp.dir"));
    }

    @Override
    public RpcRespond<String> isServeAvailable() {
        Set<AbstractHost> hosts = getHosts();
        for (AbstractHost host : hosts) {
            // Only the first active host found is asked, and its result is returned as is even
            // when it reports failure. The iteration order of the host set decides which host that
            // is.
            if (host.isHostActive()) {
                SdpHost530Impl hostImpl = (SdpHost530Impl) sdpManager.getExpectHostByName(host.getHostname());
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
                // The URL uses the resolved IP rather than the hostname. A host that fails to
                // resolve is logged and left out, so the list can be shorter than the HMaster
                // count or empty.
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
}
