/*
 * Fills the default branch of hive-site.xml with the Metastore thrift URIs, the ZooKeeper quorum,
 * the LDAP URL on the Slapd host and a MySQL connection URL. It returns that map as a single
 * branch that applies to every process hostname of the serve.
 */
package com.galrotix.gsq.libraries.v531.hive.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.google.common.base.Joiner;
import com.galrotix.gsq.libraries.v531.hive.Hive;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

@Config(type = "xml", path = "/hive/conf/hive-site.xml", master = Hive.class, description = "Hive服务核心配置文件", order = 1)
public class HiveSite extends AbstractConfig {
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        // The default branch map is changed in place; if the key is missing, the puts below throw.
        Map<String, String> config = branches.get("default");
        //查找zk的进程信息
        AbstractProcess<AbstractHost> process = sdpManager.getProcessByName("ZkServer");
        final String slapd = CollUtil.getFirst(sdpManager.getProcessByName("Slapd").getHosts()).getName();
        List<String> zks = CollUtil.map(process.getHosts(), this::append, true);
        List<String> metaUri = CollUtil.map(serve.getProcessByName("Metastore").getHostnames(),host->"thrift://"+host+":9083",true);
        config.put("hive.metastore.uris", Joiner.on(",").join(metaUri));
        config.put("hive.zookeeper.quorum", Joiner.on(",").join(zks));
        config.put("hive.server2.authentication.ldap.url", "ldap://" + slapd + ":389");

        String mysqlUrl;
        try {
            // The database host is the hostname of the machine running this code, not a planned
            // host; a failed lookup aborts config generation.
            mysqlUrl = "jdbc:mysql://" + InetAddress.getLocalHost().getHostName() + ":3307/hive?createDatabaseIfNotExist=true&useSSL=false&useUnicode=true&characterEncoding=UTF-8";

        } catch (UnknownHostException e) {
            throw new RuntimeException("获取本地主机名异常!");
        }
        config.put("javax.jdo.option.ConnectionURL", mysqlUrl);
        // The single branch is named default, and its host set holds every process hostname of the
        // serve.
        return CollUtil.<BranchModel>newLinkedList(new BranchModel("default", CollUtil.newHashSet(serve.getAllProcessHostnames()), config));
    }

    private String append(AbstractHost host) {
        return host.getName() + ":2181";
    }
}
