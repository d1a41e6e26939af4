/*
 * Builds my.cnf by adding the management connect string to the default template, then returns one
 * branch for the data and SQL node hosts. The ndbd start command reads this file through
 * --defaults-file, and it is how those nodes find the management nodes.
 */
package com.galrotix.gsq.libraries.v532.mysql.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v532.mysql.MySQL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description MyConf类
 */
@Config(master = MySQL.class, type = "text",
        path = "/mysql-cluster/conf/my.cnf", description = "mysql配置文件", order = 2)
public class MyConf extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches,
                                             Blueprint.Serve serve) {

        Map<String, String> config = branches.get("default");
        // 连接串列出所有管理结点, 以逗号分隔
        String mgmNode = String.join(",", serve.getProcessByName("ManagementNode").getHostnames());
        List<String> nDataNodes = serve.getProcessByName("NDataNode").getHostnames();
        List<String> sqlNodes = serve.getProcessByName("SQLNode").getHostnames();
        // 该配置文件应配置于ndbd和mysqld的配置文件中
        List<String> hosts = new ArrayList<>();
        // Data and SQL hosts are merged into one list; the HashSet built on return means a host in
        // both groups gets the file only once.
        hosts.addAll(nDataNodes);
        hosts.addAll(sqlNodes);
        StringBuilder content = new StringBuilder(config.get("content"));

        // The first connectstring line follows the template's existing text, so it belongs to
        // whatever section the template opens last; the second sits under [mysql_cluster].
        content.append("\nndb-connectstring=" + mgmNode + "\n\n" +
                "[mysql_cluster]\n" +
                "ndb-connectstring=" + mgmNode + "\n");

        config.put("content", String.valueOf(content));

        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(hosts), config));

    }

}
