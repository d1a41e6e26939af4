/*
 * Supplies Spark's log4j.properties, which the annotation marks with show = false. The default
 * branch is passed through unchanged to every managed host.
 */
package com.galrotix.gsq.libraries.v531.spark.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.spark.Spark;

import java.util.List;
import java.util.Map;

@Config(master = Spark.class, type = "cfg", path = "/spark/conf/log4j.properties", description = "spark日志策略配置文件", show = false, order = 3)
public class SparkLog4jProperties extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String,String>> branches, Blueprint.Serve serve) {
        // Unlike SparkDefaultsConf, this adds or rewrites no keys, so the file holds exactly what
        // the default branch holds.
        Map <String,String>config = branches.get("default");

        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)), config));
    }
}
