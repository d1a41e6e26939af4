package com.galrotix.gsq.libraries.v530.hdfs;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.WebUI;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.zookeeper.Zookeeper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

/**
 * 这个类定义了Hadoop分布式文件系统总体属性
 */
@Slf4j
@Serve(version = "3.2.1", type = ClassifyHandler.BIGDATA, handler = ServeHandler.MASTER_SLAVE_MODE, depends = Zookeeper.class,
        labels = {"分布式存储", "Hadoop"}, pkg = "hadoop", description = "Hadoop分布式文件存储系统", order = 1)
public class HDFS extends AbstractServe {

    @Override
    protected void initServe(Blueprint.Serve serve) {
        // Runs createUser for the hdfs account on every host that runs any process of the service,
        // not only on NameNode hosts; the cast expects each host to be an SdpHost530Impl.
        List<String> hostnames = serve.getAllProcessHostnames();
        for (String hostname : hostnames) {
            SdpHost530Impl impl = (SdpHost530Impl) sdpManager.getExpectHostByName(hostname);
            impl.createUser("hdfs", 9001);
        }
    }

    @Override
    protected void extendProperties(Map<String, String> properties) {
        Map<String, String> hdfsSiteMap = getConfigDefaultContentToMap("hdfs-site.xml");
        Map<String, String> coreSiteMap = getConfigDefaultContentToMap("core-site.xml");

        // activeNN ends up holding the last NameNode that answered 200 with the active text.
        // standbyNN holds the last one that answered with any other status. An empty string means
        // none was found and is shown as 未知 below.
        String activeNN = "";
        String standbyNN = "";
        // 判定主备
        for (AbstractHost nameNode : getProcessByName("NameNode").getHosts()) {
            // A NameNode that throws is skipped and fills neither slot, and a 200 reply without
            // the active text also fills neither.
            try {
                HttpResponse response = HttpUtil.createGet("http://" + nameNode.getName() + ":9870/isActive").execute();
                int status = response.getStatus();
                if (status == 200) {
                    if (response.body().contains("I am Active!")) {
                        activeNN = nameNode.getName();
                    }
                } else {
                    standbyNN = nameNode.getName();
                }
            } catch (Exception e) {
            }
        }
        String numCopies = hdfsSiteMap.get("dfs.replication");
        // Replication falls back to 3 when hdfs-site.xml has no dfs.replication entry.
        String num = (numCopies != null) ? numCopies : "3";

        properties.put("地址", coreSiteMap.get("fs.defaultFS"));
        properties.put("kerberos认证", "关闭");
        // Permission management reads as on only when the inode attribute provider is exactly the
        // Ranger HDFS authorizer; a missing key compares unequal and reads as off.
        if (Objects.equals(hdfsSiteMap.get("dfs.namenode.inode.attributes.provider.class"),
                "org.apache.ranger.authorization.hadoop.RangerHdfsAuthorizer")) {
            properties.put("权限管理", "开启");
        } else {
            properties.put("权限管理", "关闭");
        }
        properties.put("新建模式", coreSiteMap.get("fs.permissions.umask-mode"));
        properties.put("ZK地址", coreSiteMap.get("ha.zookeeper.quorum"));
        properties.put("HA切换模式", hdfsSiteMap.get("dfs.ha.fencing.methods"));
        // Both NameNode entries add RPC port 8020, the same port HdfsSiteXml writes into the
        // rpc-address keys; an active host nn-a is shown as nn-a:8020.
        properties.put("主NN", activeNN.isEmpty() ? "未知" : activeNN + ":8020");
        properties.put("副NN", standbyNN.isEmpty() ? "未知" : standbyNN + ":8020");
        properties.put("副本数", num);
        properties.put("元数据目录", hdfsSiteMap.get("dfs.namenode.name.dir"));
        properties.put("日志镜像目录", hdfsSiteMap.get("dfs.journalnode.edits.dir"));
        properties.put("数据目录", hdfsSiteMap.get("dfs.datanode.data.dir"));
        // Counts the hosts assigned the DataNode process, whether or not they are running.
        properties.put("数据节点个数", getProcessByName("DataNode").getHosts().size()+"");
    }

    @Override
    public RpcRespond<String> isServeAvailable() {
        Set<AbstractHost> hosts = getHosts();
        for (AbstractHost host : hosts) {
            // Only the first active host in the set's iteration order is asked to check the
            // service, and its reply is returned as is.
            if (host.isHostActive()) {
                SdpHost530Impl hostImpl = (SdpHost530Impl) sdpManager.getExpectHostByName(host.getHostname());
                return hostImpl.checkServe("hdfs", "");
            }
        }
        // Reached when no host is active, including when the service has no hosts.
        return new RpcRespond<>(false, "节点均不可用", "节点均不可用");
    }

    @Override
    public List<WebUI> getWebUIs() {
        List<WebUI> list = new ArrayList<>();
        for (AbstractHost nameNode : getProcessByName("NameNode").getHosts()) {
            // Each NameNode is probed as in extendProperties; an exception from the probe or the
            // hostname lookup skips that NameNode, and the others are still probed.
            try {
                HttpResponse response = HttpUtil.createGet("http://" + nameNode.getName() + ":9870/isActive").execute();
                int status = response.getStatus();
                if (status == 200) {
                    if (response.body().contains("I am Active!")){
                        String activeHostname = nameNode.getName();
                        // The URL holds the IP address that the hostname resolves to on this
                        // machine, not the hostname itself.
                        InetAddress inetAddress = InetAddress.getByName(activeHostname);
                        String ipAddress  = inetAddress.getHostAddress();
                        WebUI webUI = new WebUI();
                        webUI.setUrl("http://" + ipAddress + ":9870");
                        webUI.setName("NameNodeUI");
                        list.add(webUI);
                    }
                }
            } catch (Exception e) {
                log.error("服务故障,无法判定NN的主副: "+e.getMessage());
                continue;
            }

        }
        // Empty when no NameNode reports itself active.
        return list;
    }

}
