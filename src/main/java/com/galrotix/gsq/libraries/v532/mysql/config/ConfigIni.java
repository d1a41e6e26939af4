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

        Map<String, String> config = branches.get("default");
        List<String> MgmNodes = serve.getProcessByName("ManagementNode").getHostnames();
        List<String> NDataNodes = serve.getProcessByName("NDataNode").getHostnames();
        List<String> SQLNodes = serve.getProcessByName("SQLNode").getHostnames();
        StringBuilder originalContent = new StringBuilder(config.get("content"));

        // 副本数须整除数据节点数: 奇数个数据节点取1, 偶数个取2
        if(NDataNodes.size() % 2 != 0){
            String text = "\nNoOfReplicas=1\n";
            originalContent.append(text);
        } else {
            String text = "\nNoOfReplicas=2\n";
            originalContent.append(text);
        }

        for (int i = 0; i < MgmNodes.size(); i++) {
            String MgmNode = MgmNodes.get(i);
            String MgText = "\n[ndb_mgmd]\n" +
                    "HostName=" + MgmNode + "\n" +
                    "datadir=/usr/sdp/v5.3.2/mysql-cluster/data\n" +
                    "nodeid=" + (i + 1) + "\n";
            originalContent.append(MgText);
        }

        for (int i = 0; i < NDataNodes.size(); i++) {
            String NDataNode = NDataNodes.get(i);
            String text = "\n[ndbd]\n" +
                    "HostName=" + NDataNode + "\n" +
                    "DataDir=/usr/sdp/v5.3.2/mysql-cluster/data\n" +
                    "nodeid=" + (i + 1 + MgmNodes.size()) + "\n";
            originalContent.append(text);
        }

        for (int i = 0; i< SQLNodes.size(); i++) {
            String SQLNode = SQLNodes.get(i);
            String text = "\n[mysqld]\n" +
                    "HostName=" + SQLNode + "\n" +
                    "nodeid=" + (i + 1 + NDataNodes.size() + MgmNodes.size()) + "\n";
            originalContent.append(text);
        }

        config.put("content", String.valueOf(originalContent));

        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(MgmNodes), config));

    }

}
