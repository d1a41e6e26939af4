/*
 * Builds the NDB cluster's config.ini from the default branch template, adding a replica count and
 * one section per management, data and SQL node host. The result is handed out as a single branch
 * deployed only to the management hosts. Node ids run on without gaps across the three groups:
 * management nodes first, then data nodes, then SQL nodes.
 */
package com.galrotix.gsq.libraries.v532.mysql.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v532.mysql.MySQL;

import java.util.List;
import java.util.Map;

/**
 * @Description ConfigIni类
 */
@Config(master = MySQL.class, type = "text",
        path = "/mysql-cluster/conf/config.ini",
        description = "mysql配置文件", order = 1)
public class ConfigIni extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches,
                                             Blueprint.Serve serve) {

        // The default branch map is changed in place and returned, so its "content" entry ends up
        // holding the expanded text.
        Map<String, String> config = branches.get("default");
        List<String> mgmNodes = serve.getProcessByName("ManagementNode").getHostnames();
        List<String> nDataNodes = serve.getProcessByName("NDataNode").getHostnames();
        List<String> sqlNodes = serve.getProcessByName("SQLNode").getHostnames();
        StringBuilder originalContent = new StringBuilder(config.get("content"));

        // 副本数须整除数据节点数: 奇数个数据节点取1, 偶数个取2
        if(nDataNodes.size() % 2 != 0){
            originalContent.append("\nNoOfReplicas=1\n");
        } else {
            originalContent.append("\nNoOfReplicas=2\n");
        }

        // Management node ids start at 1, so two management hosts get nodeid 1 and 2.
        for (int i = 0; i < mgmNodes.size(); i++) {
            String mgmNode = mgmNodes.get(i);
            originalContent.append("\n[ndb_mgmd]\n" +
                    "HostName=" + mgmNode + "\n" +
                    "datadir=/usr/sdp/v5.3.2/mysql-cluster/data\n" +
                    "nodeid=" + (i + 1) + "\n");
        }

        // Data node ids follow the management ids, so with 2 management hosts the first data host
        // gets 0 + 1 + 2 = 3.
        for (int i = 0; i < nDataNodes.size(); i++) {
            String nDataNode = nDataNodes.get(i);
            originalContent.append("\n[ndbd]\n" +
                    "HostName=" + nDataNode + "\n" +
                    "DataDir=/usr/sdp/v5.3.2/mysql-cluster/data\n" +
                    "nodeid=" + (i + 1 + mgmNodes.size()) + "\n");
        }

        // SQL node ids follow both earlier groups, so with 2 management and 2 data hosts the first
        // SQL host gets 0 + 1 + 2 + 2 = 5.
        for (int i = 0; i< sqlNodes.size(); i++) {
            String sqlNode = sqlNodes.get(i);
            originalContent.append("\n[mysqld]\n" +
                    "HostName=" + sqlNode + "\n" +
                    "nodeid=" + (i + 1 + nDataNodes.size() + mgmNodes.size()) + "\n");
        }

        config.put("content", String.valueOf(originalContent));

        // Only the management hosts receive this file, because ndb_mgmd is started with -f
        // pointing at it.
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(mgmNodes), config));

    }

}
