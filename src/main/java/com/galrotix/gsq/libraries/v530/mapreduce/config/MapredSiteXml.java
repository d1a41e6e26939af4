/*
 * Produces mapred-site.xml as one "default" branch for every managed host, after filling in the
 * job history endpoints from the host chosen for JobHistoryServer.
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

@Config(type = "xml", path = "/hadoop/etc/hadoop/mapred-site.xml", description = "mapreduce运算框架配置文件",
        order = 1, master = MapReduce.class)
public class MapredSiteXml extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> map, Blueprint.Serve serve) {
        Map<String, String> mapredConfig = map.get("default");
        // Only the first hostname is used, since that process allows at most one instance.
        String historyServer = CollUtil.getFirst(serve.getProcessByName("JobHistoryServer").getHostnames());
        // These writes change the map passed in, so the caller's "default" entries change too;
        // with history host node1 they become node1:10020 and node1:19888.
        mapredConfig.put("mapreduce.jobhistory.address", historyServer+":10020");
        mapredConfig.put("mapreduce.jobhistory.webapp.address", historyServer+":19888");
        return CollUtil.newLinkedList(new BranchModel("default",
                CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)),
                mapredConfig));
    }
}
