/*
 * Builds Presto's config.properties as a "master" branch for the first PrestoServerMaster host and
 * a "worker" branch for all PrestoServerWorker hosts, both pointing discovery at that master.
 */
package com.galrotix.gsq.libraries.v530.prestosql.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v530.prestosql.PrestoSQL;

import java.util.List;
import java.util.Map;

@Config(master = PrestoSQL.class, type = "cfg",
        path = "/presto/etc/config.properties", description = "presto核心配置文件",
        order = 1, branches = {"master", "worker"})
public class ConfigProperties extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> map, Blueprint.Serve serve) {
        Map<String, String> master = map.get("master");
        Map<String, String> worker = map.get("worker");
        Blueprint.Process masterProcess = serve.getProcessByName("PrestoServerMaster");
        Blueprint.Process workerProcess = serve.getProcessByName("PrestoServerWorker");
        // Only the first master hostname is used, both for the master branch and for the discovery
        // address.
        String masterHost = CollUtil.getFirst(masterProcess.getHostnames());
        List<String> workerHosts = workerProcess.getHostnames();
        master.put("discovery.uri", "http://" + masterHost + ":8145");
        worker.put("discovery.uri", "http://" + masterHost + ":8145");
        return CollUtil.newLinkedList(new BranchModel("master",
                CollUtil.newHashSet(masterHost),
                master),
                new BranchModel("worker", CollUtil.newHashSet(workerHosts), worker));
    }
}
