/*
 * Fills PrestoSQL's summary properties: the web and JDBC addresses from the first master host, the
 * Hive Metastore address, the data directory, the worker count, Kerberos shown as off, and whether
 * access control is on. The access check reads a file on the master host and records a failure
 * value instead of throwing.
 */
package com.galrotix.gsq.libraries.v530.prestosql;

import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.v530.hive.Hive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Serve(version = "0.233.1", description = "提供sql查询的数据仓库",
        labels = {"SQL引擎", "实时查询"}, type = ClassifyHandler.BIGDATA, pkg = "presto",
        order = 9, handler = ServeHandler.MULTI_ROLE_MODE
        , depends = Hive.class, appends = {"HDFS:core-site.xml:default:presto/etc/", "HDFS:hdfs-site.xml:default:presto/etc/"})
@Slf4j
public class PrestoSQL extends AbstractServe {

    @Override
    protected void extendProperties(Map<String, String> basicProperties) {
        // The first PrestoServerMaster host supplies the JDBC address and is the host checked for
        // the access-control file.
        AbstractHost host = CollUtil.getFirst(getProcessHosts("PrestoServerMaster"));
        List<String> hosts = new ArrayList<>();
        getProcessHosts("PrestoServerMaster").forEach(masterHost -> {
            hosts.add(masterHost.getName());
        });
        getProcessHosts("PrestoServerWorker").forEach(workerHost -> {
            hosts.add(workerHost.getName());
        });
        AbstractHost metaStoreHost = CollUtil.getFirst(sdpManager.getServeByName("Hive").getProcessByName("Metastore").getHosts());
        basicProperties.put("WEB地址", getConfigBranchContentToMap("config.properties", "master").get("discovery.uri"));
        basicProperties.put("JDBC地址", "jdbc:presto://" + host.getName() + ":8145/hive");
        basicProperties.put("kerberos认证", "关闭");
        try {
            // Access control counts as on only when presto/etc/access-control.properties exists
            // under the manager's home directory.
            boolean isExist = host.isFileExist(getSdpManager().getHome() + "/presto/etc/access-control.properties");
            if (isExist) {
                basicProperties.put("权限管理", "开启");
            } else {
                basicProperties.put("权限管理", "关闭");
            }
        } catch (RuntimeException e) {
            basicProperties.put("权限管理", "获取失败");
            String exceptionReason = StrUtil.format("{}服务获取权限管理异常: {}", getName(), e.getMessage());
            log.error(exceptionReason, e);
        }
        basicProperties.put("Metastore地址", "thrift://" + metaStoreHost.getName() + ":9083");
        basicProperties.put("数据目录", getConfigDefaultContentToMap("node.properties").get("node.data-dir"));
        // Counts master hosts plus worker hosts, so one master and three workers gives 4.
        basicProperties.put("worker数量", hosts.size() + "");
    }
}
