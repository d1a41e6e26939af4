/*
 * Registers HDFS as a master-slave big-data service that depends on Zookeeper. initServe creates
 * the hdfs and HTTP users and keytabs on every known host. extendProperties builds a display map
 * from the default hdfs-site.xml and core-site.xml plus a live probe of each NameNode. Two
 * @Function actions switch Ranger authorization on or off by stopping the NameNode, changing each
 * of its hosts and the hdfs-site defaults, restarting it, and then registering or removing the
 * Ranger plugin. Their paired @Available checks read whether rangerKey currently maps to
 * rangerValue, so at most one of the two actions is offered at a time.
 */
package com.galrotix.gsq.libraries.v532.hdfs;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.WebUI;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Available;
import cn.gsq.sdp.core.annotation.Function;
import cn.gsq.sdp.core.annotation.Serve;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.galrotix.gsq.libraries.utils.HostUtil;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.SdpKerbyIFace;
import com.galrotix.gsq.libraries.v532.zookeeper.Zookeeper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
@Serve(
        version = "3.2.1",
        type = ClassifyHandler.BIGDATA,
        handler = ServeHandler.MASTER_SLAVE_MODE,
        depends = Zookeeper.class,
        description = "Hadoop分布式文件存储系统",
        labels = {"分布式存储", "Hadoop"},
        pkg = "hadoop",
        order = 1
)
public class HDFS extends AbstractServe {

    // Spring-injected helper used for user creation, machine principals, and Ranger plugin
    // registration and removal.
    @Autowired
    SdpKerbyIFace extraIFace;

    // rangerKey set to exactly rangerValue in the hdfs-site.xml defaults is the single marker
    // every check here uses to decide whether Ranger authorization is on.
    private final String rangerKey = "dfs.namenode.inode.attributes.provider.class";

    private final String rangerValue = "org.apache.ranger.authorization.hadoop.RangerHdfsAuthorizer";

    @Override
    protected void initServe(Blueprint.Serve serve) {

        //创建hdfs组件的用户hdfs
        extraIFace.createNormalUser("hdfs");

        // Iterates every host known to the host manager, not only hosts running HDFS processes, so
        // each machine gets hdfs and HTTP machine users and keytabs.
        for (AbstractHost host : sdpManager.getHostManager().getHosts()) {
            extraIFace.createMachineUser("hdfs", host.getHostname());
            extraIFace.createMachineUser("HTTP", host.getHostname());

            SdpHost532Impl impl = (SdpHost532Impl) sdpManager.getExpectHostByName(host.getName());
            impl.createKeytab(HostUtil.getHostname(), "hdfs", host.getHostname(), "9001");
            impl.createKeytab(HostUtil.getHostname(), "HTTP", host.getHostname(), "");
        }

    }

    @Override
    protected void extendProperties(Map<String, String> properties) {
        Map<String, String> hdfsSiteMap = getConfigDefaultContentToMap("hdfs-site.xml");
        Map<String, String> coreSiteMap = getConfigDefaultContentToMap("core-site.xml");

        // An empty string means no NameNode was classified; the properties then show a placeholder
        // instead of host:8020.
        String activeNN = "", standbyNN = "";

        for (AbstractHost nameNode : getProcessByName("NameNode").getHosts()) {
            try {
                HttpResponse response = HttpUtil.createGet("https://" + nameNode.getName() + ":9871/isActive").execute();
                int status = response.getStatus();
                // 如果HTTP状态码为200表示NameNode是主，否则是备
                if (status == 200) {
                    if (response.body().contains("I am Active!"))
                        activeNN = nameNode.getName();
                } else {
                    standbyNN = nameNode.getName();
                }
            } catch (Exception ignored) {
            }
        }

        String numCopies = hdfsSiteMap.get("dfs.replication");
        // Falls back to "3" when dfs.replication is absent from the defaults.
        String num = numCopies != null ? numCopies : "3";

        properties.put("地址", coreSiteMap.get("fs.defaultFS"));
        properties.put("kerberos认证", "开启");
        // Objects.equals treats a missing key (null) as not equal, so absence reports the feature
        // as off.
        if (Objects.equals(hdfsSiteMap.get(rangerKey), rangerValue)) {
            properties.put("权限管理", "开启");
        } else {
            properties.put("权限管理", "关闭");
        }
        properties.put("新建模式", coreSiteMap.get("fs.permissions.umask-mode"));
        properties.put("ZK地址", coreSiteMap.get("ha.zookeeper.quorum"));
        properties.put("HA切换模式", hdfsSiteMap.get("dfs.ha.fencing.methods"));
        // For example, active host "nn1" is shown as "nn1:8020".
        properties.put("主NN", activeNN.isEmpty() ? "未知" : activeNN + ":8020");
        properties.put("副NN", standbyNN.isEmpty() ? "未知" : standbyNN + ":8020");
        properties.put("副本数", num);
        properties.put("元数据目录", hdfsSiteMap.get("dfs.namenode.name.dir"));
        properties.put("日志镜像目录", hdfsSiteMap.get("dfs.journalnode.edits.dir"));
        properties.put("数据目录", hdfsSiteMap.get("dfs.datanode.data.dir"));
        // Counts the DataNode process's hosts and converts the count to text.
        properties.put("数据节点个数", getProcessByName("DataNode").getHosts().size() + "");

    }

    @Function(
            id = "ACTIVEAUTHORITY",
            name = "开启权限管理"
    )
    public void activeAuthority() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        // Proceeds only when Ranger is both installed and available; otherwise it falls through to
        // the RuntimeException.
        if (ranger.isInstalled() && ranger.isAvailable()) {
            // 停止NameNode进程
            AbstractProcess<AbstractHost> namenode = getProcessByName("NameNode");
            // Name of the first RangerAdmin host, handed to every NameNode host's hdfsOpenRanger.
            String hostname = CollUtil.getFirst(ranger.getProcessByName("RangerAdmin").getHosts()).getName();

            // The NameNode stays stopped while its hosts and the hdfs-site defaults change, and is
            // started again only after all hosts are processed; the plugin is registered last.
            namenode.stop();
            AbstractProcess<SdpHost532Impl> impl = this.getProcessByNameForImpl(namenode.getName());
            for (SdpHost532Impl hostImpl : impl.getHosts()) {
                // The defaults are written once for each host where hdfsOpenRanger returns true,
                // always with the same two entries. If no host succeeds, the defaults are
                // untouched and isActiveOn keeps offering this action.
                if (hostImpl.hdfsOpenRanger(hostname)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(rangerKey, rangerValue);
                    map.put("dfs.permissions.ContentSummary.subAccess", "true");
                    updateConfigDefault("hdfs-site.xml", map);
                }
            }
            namenode.start();
            createPlugInRanger();
            return;
        }
        throw new RuntimeException("ranger服务异常!");
    }

    private void createPlugInRanger() {
        HashMap<String, Object> configs = new HashMap<>();
        AbstractProcess<AbstractHost> nameNode = getProcessByName("NameNode");

        String fsName = nameNode.getHosts().parallelStream().map(host -> "hdfs://" + host.getHostname() + ":8020").collect(Collectors.joining(","));

        configs.put("username", "hdfs");
        configs.put("password", "<RANGER_PASSWORD>");
        configs.put("fs.default.name", fsName);
        configs.put("hadoop.security.authorization", true);
        configs.put("hadoop.security.authentication", "kerberos");
        configs.put("hadoop.security.auth_to_local", "RULE:[2:$1@$0]([njd]n@EXAMPLE.COM)s/.*/hdfs/");
        configs.put("dfs.datanode.kerberos.principal", "hdfs/_HOST@REALM.EXAMPLE");
        configs.put("dfs.namenode.kerberos.principal", "hdfs/_HOST@REALM.EXAMPLE");
        configs.put("dfs.secondary.namenode.kerberos.principal", "");
        configs.put("hadoop.rpc.protection", "authentication");
        configs.put("commonNameForCertificate", "");
        configs.put("policy.download.auth.users", "hdfs");
        // The returned text is only logged; it is never checked.
        String result = extraIFace.createPlugInRanger("hdfs", configs);
        log.info(result);
    }

    @Available(fid = "ACTIVEAUTHORITY")
    public boolean isActiveOn() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (ranger.isInstalled() && ranger.isAvailable()) {
            Map<String, String> hdfsSiteMap = getConfigDefaultContentToMap("hdfs-site.xml");
            return !Objects.equals(hdfsSiteMap.get(rangerKey), rangerValue);
        }
        return false;
    }


    @Function(
            id = "INACTIVEAUTHORITY",
            name = "关闭权限管理"
    )
    public void inactiveAuthority() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (ranger.isInstalled() && ranger.isAvailable()) {
            // 停止NameNode进程
            AbstractProcess<AbstractHost> namenode = getProcessByName("NameNode");

            namenode.stop();
            AbstractProcess<SdpHost532Impl> impl = this.getProcessByNameForImpl(namenode.getName());
            for (SdpHost532Impl hostImpl : impl.getHosts()) {
                // For each host where hdfsCloseRanger returns true, the defaults are re-read, the
                // two Ranger entries are removed, and the map is written back through the
                // hdfs-site.xml config object.
                if (hostImpl.hdfsCloseRanger()) {
                    Map<String, String> defaultContentToMap = getConfigDefaultContentToMap("hdfs-site.xml");
                    defaultContentToMap.remove(rangerKey);
                    defaultContentToMap.remove("dfs.permissions.ContentSummary.subAccess");
                    getConfigByName("hdfs-site.xml").updateDefaultConfig(defaultContentToMap);
                }
            }
            namenode.start();

            // Runs only after the NameNode restart; its text result is logged, not checked.
            String result = extraIFace.removePlugInRanger("hdfs");
            log.info(result);

            return;
        }
        throw new RuntimeException("ranger服务异常!");
    }

    @Available(fid = "INACTIVEAUTHORITY")
    public boolean isInActiveOn() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        if (ranger.isInstalled() && ranger.isAvailable()) {
            Map<String, String> hdfsSiteMap = getConfigDefaultContentToMap("hdfs-site.xml");
            return Objects.equals(hdfsSiteMap.get(rangerKey), rangerValue);
        }
        return false;
    }

    // Returns the checkServe result of the first host in iteration order that reports itself
    // active, without checking the rest. When no host is active, it returns a respond built with
    // false and the message that all nodes are unavailable.
    public RpcRespond<String> isServeAvailable() {
        Set<AbstractHost> hosts = getHosts();
        for (AbstractHost host : hosts) {
            if (host.isHostActive()) {
                SdpHost532Impl hostImpl = (SdpHost532Impl) sdpManager.getExpectHostByName(host.getHostname());
                return hostImpl.checkServe("hdfs", "");
            }
        }

        return new RpcRespond<>(false, "节点均不可用", "节点均不可用");
    }

    @Override
    public List<WebUI> getWebUIs() {
        List<WebUI> list = new ArrayList<>();

        // Uses the same isActive probe as extendProperties. Only the active NameNode contributes
        // an entry; standby hosts add nothing, and any failure is logged and skipped, so the list
        // may be empty.
        for (AbstractHost nameNode : getProcessByName("NameNode").getHosts()) {
            try {
                HttpResponse response = HttpUtil.createGet("https://" + nameNode.getName() + ":9871/isActive").execute();
                int status = response.getStatus();
                // 如果HTTP状态码为200表示NameNode是主，否则是备
                if (status == 200) {
                    if (response.body().contains("I am Active!")) {
                        String activeHostname = nameNode.getName();
                        InetAddress inetAddress = InetAddress.getByName(activeHostname);
                        String ipAddress = inetAddress.getHostAddress();

                        WebUI webUI = new WebUI();
                        webUI.setUrl("https://" + ipAddress + ":9871");
                        webUI.setName("NameNodeUI");
                        list.add(webUI);
                    }
                }
            } catch (Exception e) {
                log.error("服务故障,无法判定NN的主副: " + e.getMessage());
                continue;
            }
        }

        return list;
    }
}
