/*
 * Sends hadoop-env.sh with its default content unchanged, as one default branch, to every host the
 * host manager knows.
 */
package com.galrotix.gsq.libraries.v530.hdfs.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v530.hdfs.HDFS;

import java.util.List;
import java.util.Map;

@Config(master = HDFS.class, type = "text", path = "/hadoop/etc/hadoop/hadoop-env.sh", description = "Hadoop环境变量配置文件", order = 3)
public class HadoopEnvSh extends AbstractConfig{
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");
        // The true flag makes CollUtil.map skip null hostnames, and the set drops duplicates, so
        // each host appears once in the branch.
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(
                CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)), config));
    }
}
