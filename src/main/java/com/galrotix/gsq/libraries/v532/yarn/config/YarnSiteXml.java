/*
 * Fills yarn-site.xml from where YARN's processes are placed. Starting from the "default" branch
 * map, it writes ResourceManager HA ids and their per-id addresses, the ZooKeeper quorum, and the
 * timeline, web proxy and job history addresses. It then returns that map as one "default" branch
 * for every managed host. The map from branches is modified in place, and YARN's own processes are
 * found through serve while ZkServer and JobHistoryServer are found through sdpManager.
 */
package com.galrotix.gsq.libraries.v532.yarn.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.galrotix.gsq.libraries.v532.yarn.YARN;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Config(master = YARN.class, type = "xml", path = "/hadoop/etc/hadoop/yarn-site.xml"
        , description = "YARN系统核心配置文件", order = 1)
public class YarnSiteXml extends AbstractConfig {

    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");
        // 高可用
        List<String> marks = Lists.newArrayList();
        List<String> hostnames = serve.getProcessByName("ResourceManager").getHostnames();
        // The sort gives each host a fixed rmN number whatever order the hosts come back in; for
        // example "nodeB","nodeA" gives rm1=nodeA and rm2=nodeB. The sort reorders the list that
        // getHostnames returned.
        hostnames.sort(String::compareTo);
        // The ids start at 1, so index i maps to hostnames.get(i - 1). Each id gets a hostname, an
        // http address on port 8088 and an https address on port 8090.
        for (int i = 1; i <= hostnames.size(); i++) {
            marks.add("rm" + i);
            config.put("yarn.resourcemanager.hostname.rm" + i, hostnames.get(i - 1));
            config.put("yarn.resourcemanager.webapp.address.rm" + i, hostnames.get(i - 1) + ":8088");
            config.put("yarn.resourcemanager.webapp.https.address.rm" + i, hostnames.get(i - 1) + ":8090");
        }
        // The ids are joined with commas, e.g. two hosts give "rm1,rm2".
        config.put("yarn.resourcemanager.ha.rm-ids", Joiner.on(",").join(marks));

        // [2]zkserver地址
        AbstractProcess<AbstractHost> process = sdpManager.getProcessByName("ZkServer");
        // Each ZkServer host becomes getName() plus ":2181", joined by commas, e.g.
        // "zk1:2181,zk2:2181,zk3:2181".
        List<String> zks = process.getHosts()
                .stream()
                .map(this::append)
                .collect(Collectors.toList());
        config.put("hadoop.zk.address", Joiner.on(",").join(zks));

        // [3]TimelineServer地址
        String timelineserver = CollUtil.getFirst(serve.getProcessByName("TimelineServer").getHostnames());
        // Only the first TimelineServer hostname is used, for all three ports: 10200 for rpc, 8188
        // for http and 8190 for https.
        config.put("yarn.timeline-service.address", timelineserver + ":10200");
        config.put("yarn.timeline-service.webapp.address", timelineserver + ":8188");
        config.put("yarn.timeline-service.webapp.https.address", timelineserver + ":8190");

        // [4]ProxyServer地址
        String proxyserver = CollUtil.getFirst(serve.getProcessByName("ProxyServer").getHostnames());
        // Port 8092 is the same value ProxyServer.getPort reports.
        config.put("yarn.web-proxy.address", proxyserver + ":8092");

        // [5]JobHistoryServer地址
        String hostname = CollUtil.getFirst(sdpManager.getProcessByName("JobHistoryServer").getHosts()).getHostname();
        config.put("yarn.log.server.url", "http://" + hostname + ":19888/jobhistory/logs");

        // [6]新增分支
        return CollUtil.newLinkedList(
                new BranchModel(
                        "default",
                        CollUtil.newHashSet(
                                CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)
                        ), config)
        );
    }

    /**
     * Used as the mapper for the ZkServer host stream above.
     */
    private String append(AbstractHost host) {
        return host.getName() + ":2181";
    }

}
