/*
 * Builds spark-defaults.conf from its default branch, fills in the history server address, and
 * assigns the result to every host as one default branch.
 */
package com.galrotix.gsq.libraries.v530.spark.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v530.spark.Spark;

import java.util.List;
import java.util.Map;

/**
 * spark框架配置文件
 */
@Config(master = Spark.class, type = "cfg",
        path = "/spark/conf/spark-defaults.conf", description = "spark框架核心配置文件", order = 1)
public class SparkDefaultsConf extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");
        String hostname = CollUtil.getFirst(serve.getProcessByName("HistoryServer").getHostnames());
        String port = config.get("spark.history.ui.port");
        // The address joins the first HistoryServer host and the configured UI port, e.g. node1
        // and 18081 give node1:18081; the branch map is changed in place.
        config.put("spark.yarn.historyServer.address", hostname + ":" + port);
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)), config));
    }

}
