/*
 * Generates config.ini for the MySQL cluster. Starting from the default content, it appends a
 * replica count and one section for each management, data and SQL node. Node ids are numbered
 * consecutively across the three groups, and the file goes only to the management hosts.
 */
package com.galrotix.gsq.libraries.v531.mysql.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.mysql.MySQL;

import java.util.List;
import java.util.Map;

@Config(
        master = MySQL.class,
        type = "text",
        path = "/mysql-cluster/conf/config.ini",
        description = "mysql配置文件",
        order = 1
)
public class ConfigIni extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");
        List<String> managementNodes = serve.getProcessByName("ManagementNode").getHostnames();
        List<String> nDataNodes = serve.getProcessByName("NDataNode").getHostnames();
        List<String> sqlNodes = serve.getProcessByName("SQLNode").getHostnames();
        // A missing content entry makes this constructor throw NullPointerException, so the
        // default branch must contain one.
        StringBuilder originalContent = new StringBuilder(config.get("content"));

        // The replica count must divide the data node count: an odd count gives NoOfReplicas=1, an
        // even one 2.
        if (nDataNodes.size() % 2 != 0) {
            originalContent.append("\nNoOfReplicas=1\n");
        } else {
            originalContent.append("\nNoOfReplicas=2\n");
        }
        // Management nodes take ids 1 to m. With 2 management, 3 data and 2 SQL nodes, management
        // gets 1–2, data 3–5 and SQL 6–7, so ids stay unique as long as each list keeps its order.
        for (int i = 0; i < managementNodes.size(); i++) {
            String managementNode = managementNodes.get(i);
            originalContent.append("\n[ndb_mgmd]\nHostName=" + managementNode + "\ndatadir=/usr/sdp/v5.3.1/mysql-cluster/data\nnodeid=" + (i + 1) + "\n");
        }
        for (int i = 0; i < nDataNodes.size(); i++) {
            String nDataNode = nDataNodes.get(i);
            originalContent.append("\n[ndbd]\nHostName=" + nDataNode + "\nDataDir=/usr/sdp/v5.3.1/mysql-cluster/data\nnodeid=" + (i + 1 + managementNodes.size()) + "\n");
        }
        for (int i = 0; i < sqlNodes.size(); i++) {
            String sqlNode = sqlNodes.get(i);
            // The SQL offset adds the data and management counts, continuing right after the last
            // data node id.
            originalContent.append("\n[mysqld]\nHostName=" + sqlNode + "\nnodeid=" + (i + 1 + nDataNodes.size() + managementNodes.size()) + "\n");
        }
        config.put("content", String.valueOf(originalContent));
        // Only management hosts receive this file; MyConf targets the data and SQL hosts.
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(managementNodes), config));
    }

}
