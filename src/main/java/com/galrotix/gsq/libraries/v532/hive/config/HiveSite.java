/*
 * Builds the default-branch content of hive-site.xml when the config is created. It sets the
 * Zookeeper quorum from the cluster's ZkServer hosts and the metastore thrift URIs from this
 * serve's Metastore hosts. It also sets two MySQL URLs that point at port 3307 on the machine
 * running this code. It returns a single branch that applies to every host of the serve.
 */
package com.galrotix.gsq.libraries.v532.hive.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.google.common.base.Joiner;
import com.galrotix.gsq.libraries.v532.hive.Hive;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

@Config(master = Hive.class,
        type = "xml",
        path = "/hive/conf/hive-site.xml",
        description = "Hive服务核心配置文件",
        order = 1
        )
public class HiveSite extends AbstractConfig {
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> classifyByBranch, Blueprint.Serve serve) {
        // The incoming default map is filled in place and returned, so a "default" key must
        // already be present in classifyByBranch.
        Map<String, String> configForDefaultBranch = classifyByBranch.get("default");
        AbstractProcess<AbstractHost> process = sdpManager.getProcessByName("ZkServer");
        // ZkServer is looked up cluster-wide through sdpManager, not through the serve. Each host
        // becomes "name:2181", for example zk1 gives "zk1:2181".
        List<String> zks = CollUtil.map(process.getHosts(), this::append,true);

        List<String> metaUri = CollUtil.map(serve.getProcessByName("Metastore").getHostnames(), node -> {
            return "thrift://"+node+":9083";
        },true);
        configForDefaultBranch.put("hive.metastore.uris", Joiner.on(",").join(metaUri));

        String mysqlUrl;
        configForDefaultBranch.put("hive.zookeeper.quorum", Joiner.on(",").join(zks));
        try {
            // The database host is the local hostname of the machine running this code.
            // Metastore.reset later cuts this host back out of ConnectionURL by position.
            mysqlUrl="jdbc:mysql://"+ InetAddress.getLocalHost().getHostName()+":3307/hive?createDatabaseIfNotExist=true&useSSL=false&useUnicode=true&characterEncoding=UTF-8";
            configForDefaultBranch.put("mysql.jdbc.url", "jdbc:mysql://"+ InetAddress.getLocalHost().getHostName()+":3307/galaxy");
        } catch (UnknownHostException e) {
            throw new RuntimeException("获取本地主机名异常!");
        }

        configForDefaultBranch.put("javax.jdo.option.ConnectionURL", mysqlUrl);
        // The single "default" branch covers every process hostname of the serve, and the set
        // removes hosts that run more than one process.
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(serve.getAllProcessHostnames()), configForDefaultBranch));
    }
    private String append(AbstractHost host){
        return host.getName()+":2181";
    }
}
