/*
 * Generates the MySQL cluster config.ini by appending a replica count and one section per
 * management, data and SQL node to the template content, then applies it as the default branch to
 * the management hosts only.
 */
package com.galrotix.gsq.libraries.v530.mysql.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v530.mysql.MySQL;

import java.util.List;
import java.util.Map;

/**
 * mysql-cluster的配置。
 */
@Config(
        master = MySQL.class,
        type = "text",
        path = "/mysql-cluster/conf/config.ini",
        description = "mysql配置文件", order = 1
)
public class ConfigIni extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> originalBranches, Blueprint.Serve serve) {
        Map<String, String> originalConf = originalBranches.get("default");

        List<String> managementHosts = serve.getProcessByName("ManagementNode").getHostnames();
        List<String> dataHosts = serve.getProcessByName("NDataNode").getHostnames();
        List<String> sqlHosts = serve.getProcessByName("SQLNode").getHostnames();
        StringBuilder str = new StringBuilder(originalConf.get("content"));
        // The replica count must divide the data node count: an odd count gives NoOfReplicas=1, an
        // even one 2.
        if (dataHosts.size() % 2 != 0){
            str.append("\nNoOfReplicas=1\n");
        }
        else {
            str.append("\nNoOfReplicas=2\n");
        }
        // nodeid依次编号：管理节点、数据节点、SQL节点
        for (int i = 0; i < managementHosts.size(); i++) {
            String host = managementHosts.get(i);
            str.append("\n[ndb_mgmd]\nHostName="+host+"\ndatadir=/usr/sdp/v5.3.0/mysql-cluster/data\nnodeid="+(i+1)+"\n");
        }

        for (int i = 0; i < dataHosts.size(); i++) {
            String host = dataHosts.get(i);
            // Data node ids continue after management ids: with 2 management and 3 data hosts,
            // data nodes get 3, 4 and 5.
            str.append("\n[ndbd]\nHostName="+host+"\nDataDir=/usr/sdp/v5.3.0/mysql-cluster/data\nnodeid="+(i+1+managementHosts.size())+"\n");
        }
        for (int i = 0; i < sqlHosts.size(); i++) {
            String host = sqlHosts.get(i);
            // SQL ids follow both; adding 2 SQL hosts to that example gives 6 and 7, so every
            // nodeid is unique and sequential.
            str.append("\n[mysqld]\nHostName="+host+"\nnodeid="+(i+1+dataHosts.size()+managementHosts.size())+"\n");
        }
        // Host list order decides each host's nodeid, so reordering hosts renumbers nodes.
        originalConf.put("content", String.valueOf(str));
        // Only management hosts receive this branch.
        return CollUtil.newLinkedList(
                new AbstractConfig.BranchModel("default",
                        CollUtil.newHashSet(managementHosts),
                        originalConf)
        );
    }

}
