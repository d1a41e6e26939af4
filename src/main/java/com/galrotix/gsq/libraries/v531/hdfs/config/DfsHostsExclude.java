/*
 * Creates the dfs.hosts.exclude text file on the NameNode hosts with the single line localhost, so
 * no real DataNode starts out excluded. DataNode.shorten later overwrites the content with the
 * hosts being removed, and DataNode.extend resets it to localhost.
 */
package com.galrotix.gsq.libraries.v531.hdfs.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.hdfs.HDFS;

import java.util.List;
import java.util.Map;

/**
 *
 * 配置文件 /hadoop/etc/hadoop/dfs.hosts.exclude
 */
@Config(
        master = HDFS.class,
        type = "text", path = "/hadoop/etc/hadoop/dfs.hosts.exclude",
        description = "DataNode缩容所需配置文件", show = false,
        order = 6)
public class DfsHostsExclude extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {

        Map<String, String> config = branches.get("default");

        config.put("content", "localhost");

        // Like dfs.hosts, this branch goes only to the NameNode hosts.
        return CollUtil.newLinkedList(
                new BranchModel("default",
                        CollUtil.newHashSet(serve.getProcessByName("NameNode").getHostnames()),
                        config)
        );
    }
}
