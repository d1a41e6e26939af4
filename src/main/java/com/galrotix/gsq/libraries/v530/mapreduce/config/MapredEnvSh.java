/*
 * Produces mapred-env.sh as one "default" branch that carries the blueprint's default entries
 * unchanged and applies to every managed host.
 */
package com.galrotix.gsq.libraries.v530.mapreduce.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v530.mapreduce.MapReduce;

import java.util.List;
import java.util.Map;

@Config(type = "text", path = "/hadoop/etc/hadoop/mapred-env.sh", description = "mapreduce进程环境变量",
        order = 2, master = MapReduce.class)
public class MapredEnvSh extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> map, Blueprint.Serve serve) {
        Map<String, String> mapreduceEnv = map.get("default");
        // The hostnames go into a set, and the true flag makes Hutool skip null names, so each
        // host is listed once.
        return CollUtil.newLinkedList(new BranchModel("default",
                CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)),
                mapreduceEnv));
    }
}
