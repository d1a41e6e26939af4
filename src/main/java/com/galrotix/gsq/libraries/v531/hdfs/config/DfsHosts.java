/*
 * Builds dfs.hosts, a text file listing DataNode hostnames one per line, and deploys it only to
 * the NameNode hosts. At install time the blueprint's DataNode process supplies the names.
 * DataNode.extend and DataNode.shorten rewrite the same content later.
 */
package com.galrotix.gsq.libraries.v531.hdfs.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.v531.hdfs.HDFS;

import java.util.List;
import java.util.Map;

/**
 *
 * 配置文件 /hadoop/etc/hadoop/dfs.hosts
 */
@Config(
        master = HDFS.class,
        type = "text",
        show = false, path = "/hadoop/etc/hadoop/dfs.hosts",
        description = "DataNode扩容所需配置文件",
        order = 5)
public class DfsHosts extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {

        Map<String, String> config = branches.get("default");

        List<String> hosts = serve.getProcessByName("DataNode").getHostnames();
        // DataNode hosts a and b yield the content "a\nb", one hostname per line.
        config.put("content", StrUtil.join("\n", hosts));

        // The target set is the NameNode hostnames only, so DataNode hosts never get this file.
        return CollUtil.newLinkedList(
                new BranchModel("default",
                        CollUtil.newHashSet(serve.getProcessByName("NameNode").getHostnames()),
                        config)
        );
    }
}
