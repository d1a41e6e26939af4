/*
 * Builds mapred-site.xml for MapReduce: it points both job-history addresses at the
 * JobHistoryServer host, then applies the default branch to every cluster host.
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
        type = "xml",
        path = "/hadoop/etc/hadoop/mapred-site.xml",
        description = "mapreduce运算框架配置文件",
        order = 1
)
public class MapredSiteXml extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");

        // JobHistoryServer allows at most one instance, so the first hostname is the only one.
        // With no instance, getFirst returns null and the address becomes "null:10020".
        String hostname = CollUtil.getFirst(serve.getProcessByName("JobHistoryServer").getHostnames());
        config.put("mapreduce.jobhistory.address", hostname + ":10020");
        // 19888 matches JobHistoryServer.getPort and the URL in MapReduce.getWebUIs. Both keys are
        // read back by MapReduce.extendProperties.
        config.put("mapreduce.jobhistory.webapp.address", hostname + ":19888");

        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)), config));
    }
}
