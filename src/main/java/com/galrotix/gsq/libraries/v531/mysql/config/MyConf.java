/*
 * Generates my.cnf for the MySQL cluster. It appends ndb-connectstring entries listing every
 * management node and applies the file to every data and SQL node host.
 */
package com.galrotix.gsq.libraries.v531.mysql.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.mysql.MySQL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Config(
        master = MySQL.class,
        type = "text",
        path = "/mysql-cluster/conf/my.cnf",
        description = "mysql配置文件",
        order = 2
)
public class MyConf extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");
        // Every management host, comma-separated, so that either manager can be reached.
        String managementNode = String.join(",", serve.getProcessByName("ManagementNode").getHostnames());
        List<String> nDataNodes = serve.getProcessByName("NDataNode").getHostnames();
        List<String> sqlNodes = serve.getProcessByName("SQLNode").getHostnames();
        // A host that runs both a data node and an SQL node is added twice here. The HashSet built
        // at return reduces it to one entry.
        List<String> hosts = new ArrayList<>();
        hosts.addAll(nDataNodes);
        hosts.addAll(sqlNodes);
        StringBuilder content = new StringBuilder(config.get("content"));
        // The first connectstring line follows whatever the default content ends with. The second
        // sits under a new [mysql_cluster] section, and both name the same hosts.
        content.append("\nndb-connectstring=" + managementNode + "\n\n" + "[mysql_cluster]\n" + "ndb-connectstring=" + managementNode + "\n");
        config.put("content", String.valueOf(content));
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(hosts), config));
    }

}
