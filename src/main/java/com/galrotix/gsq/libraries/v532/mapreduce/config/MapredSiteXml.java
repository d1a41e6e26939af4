/*
 * Declares mapred-site.xml as MapReduce's XML config (order 1). It fills in the job history
 * addresses from where the JobHistoryServer process is placed, then applies the result as a single
 * default branch to every host.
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
@Config(master = MapReduce.class, order = 1, type = "xml", path = "/hadoop/etc/hadoop/mapred-site.xml", description = "mapreduce运算框架配置文件")
public class MapredSiteXml extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");

        // The JobHistoryServer annotation allows one instance (max = 1), so the first hostname is
        // the one host. For "node1" this writes "node1:10020" and "node1:19888" into the default
        // map in place.
        String hostname = CollUtil.getFirst(serve.getProcessByName("JobHistoryServer").getHostnames());
        //  历史服务地址
        config.put("mapreduce.jobhistory.address", hostname + ":10020");
        // Same port as JobHistoryServer.getPort and the MapReduce web UI URL.
        config.put("mapreduce.jobhistory.webapp.address", hostname + ":19888");
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(
            CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)), config));
    }
}
