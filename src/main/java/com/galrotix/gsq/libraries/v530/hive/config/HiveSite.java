/*
 * Builds the default branch of hive-site.xml from the current cluster layout: Metastore thrift
 * URIs, the ZooKeeper quorum and a MySQL connection URL. That branch is applied to every host of
 * the service.
 */
package com.galrotix.gsq.libraries.v530.hive.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.google.common.base.Joiner;
import com.galrotix.gsq.libraries.v530.hive.Hive;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

@Config(master = Hive.class, type = "xml", path = HiveSite.PATH, description = "Hive服务核心配置文件", order = 1)
public class HiveSite extends AbstractConfig {
    static final String PATH = "/hive/conf/hive-site.xml";

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {

        Map<String, String> config = branches.get("default");

        AbstractProcess<AbstractHost> process = sdpManager.getProcessByName("ZkServer");
        List<String> zks = CollUtil.map(process.getHosts(), (host) -> append(host), true);

        List<String> metaUri = CollUtil.map(serve.getProcessByName("Metastore").getHostnames(), host -> {
            return "thrift://" + host + ":9083";
        }, true);

        config.put("hive.metastore.uris", Joiner.on(",").join(metaUri));
        config.put("hive.zookeeper.quorum", Joiner.on(",").join(zks));
        String mysqlUrl;
        try {
            // The metadata database is placed on the machine running this code, on port 3307.
            // Metastore.reset later pulls the host back out of this exact URL shape.
            mysqlUrl = "jdbc:mysql://" + InetAddress.getLocalHost().getHostName() + ":3307/hive?createDatabaseIfNotExist=true&useSSL=false&useUnicode=true&characterEncoding=UTF-8";
        } catch (UnknownHostException e) {
            throw new RuntimeException("获取本地主机名异常!");
        }

        config.put("javax.jdo.option.ConnectionURL", mysqlUrl);

        // The hash set removes duplicate hostnames when one host runs several processes.
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(serve.getAllProcessHostnames()), config));
    }

    private String append(AbstractHost host) {
        return host.getName() + ":2181";
    }
}
