/*
 * Generates my.cnf for MySQL cluster data and SQL nodes by appending connect strings that list
 * every management host, under a branch named data rather than default.
 */
package com.galrotix.gsq.libraries.v530.mysql.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v530.mysql.MySQL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * mysql-cluster的配置。
 */
@Config(
        master = MySQL.class,
        type = "text",
        path = "/mysql-cluster/conf/my.cnf",
        description = "mysql配置文件", order = 2
)
public class MyConf extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> originalBranches, Blueprint.Serve serve) {
        Map<String, String> originalConf = originalBranches.get("default");

        // Every ManagementNode host, comma-separated, so that either manager can be reached.
        String managementHost = String.join(",", serve.getProcessByName("ManagementNode").getHostnames());
        List<String> dataHosts = serve.getProcessByName("NDataNode").getHostnames();
        List<String> sqlHosts = serve.getProcessByName("SQLNode").getHostnames();
        List<String> dsHosts=new ArrayList<>();
        dsHosts.addAll(dataHosts);
        dsHosts.addAll(sqlHosts);
        StringBuilder str = new StringBuilder(originalConf.get("content"));
        // The connect string is written twice: once into whatever section the template ends with
        // and once under a new [mysql_cluster] section; with hosts mgm1 and mgm2 both read
        // ndb-connectstring=mgm1,mgm2.
        str.append("\nndb-connectstring="+managementHost+"\n"+"\n[mysql_cluster]\n"+"ndb-connectstring="+managementHost+"\n");
        originalConf.put("content", String.valueOf(str));
        return CollUtil.newLinkedList(
                new AbstractConfig.BranchModel("data",
                        CollUtil.newHashSet(dsHosts),
                        originalConf)
        );
    }

}
