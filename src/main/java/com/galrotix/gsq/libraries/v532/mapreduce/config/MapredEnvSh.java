/*
 * Declares mapred-env.sh as a text config of MapReduce (order 2) whose content is one "default"
 * branch applied to every host.
 */
package com.galrotix.gsq.libraries.v532.mapreduce.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v532.mapreduce.MapReduce;

import java.util.List;
import java.util.Map;

/**
 * 配置文件配置类
 **/
@Config(master = MapReduce.class, order = 2, type = "text", path = "/hadoop/etc/hadoop/mapred-env.sh", description = "mapreduce进程环境变量")
public class MapredEnvSh extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");
        // The default content is passed through unchanged. Hutool's map with ignoreNull true
        // leaves null hostnames out of the host set.
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(
            CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)), config));
    }
}
