/*
 * Builds the dfs.hosts.exclude text file for the NameNode hosts with localhost as its single line;
 * DataNode.shorten replaces that line with the hosts being removed, and DataNode.extend writes
 * localhost back.
 */
package com.galrotix.gsq.libraries.v532.hdfs.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v532.hdfs.HDFS;

import java.util.List;
import java.util.Map;

@Config(master = HDFS.class, type = "text", path = "/hadoop/etc/hadoop/dfs.hosts.exclude", description = "DataNode缩容所需配置文件", show = false, order = 6)
public class DfsHostsExclude extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");
        config.put("content", "localhost");
        // Bound to the NameNode hosts only, like dfs.hosts.
        return CollUtil.newLinkedList(
                new BranchModel("default", CollUtil.newHashSet(serve.getProcessByName("NameNode").getHostnames()), config));
    }

}
