/*
 * Supplies mapred-env.sh for MapReduce as a single default branch, with the blueprint's default
 * contents unchanged, applied to every host in the cluster.
 */
package com.galrotix.gsq.libraries.v531.mapreduce.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.mapreduce.MapReduce;

import java.util.List;
import java.util.Map;

@Config(
        master = MapReduce.class,
        type = "text",
        path = "/hadoop/etc/hadoop/mapred-env.sh",
        description = "mapreduce进程环境变量",
        order = 2
)
public class MapredEnvSh extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");
        // Passing true to CollUtil.map drops null hostnames, and the set removes duplicates. A
        // missing default branch leaves config null.
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)), config));
    }
}
