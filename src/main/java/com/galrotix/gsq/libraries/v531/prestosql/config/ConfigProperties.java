/*
 * Builds Presto's config.properties for two branches. The master branch goes to the first
 * PrestoServerMaster host, and the worker branch goes to every PrestoServerWorker host. Both
 * branch maps are changed in place so they carry the same discovery.uri, which points at the first
 * master host on port 8145. The coordinator and all workers therefore share one discovery
 * endpoint.
 */
package com.galrotix.gsq.libraries.v531.prestosql.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.prestosql.PrestoSQL;

import java.util.List;
import java.util.Map;

@Config(master = PrestoSQL.class, type = "cfg", path = "/presto/etc/config.properties",
        description = "presto核心配置文件", branches = {"master", "worker"},
        order = 1)
public class ConfigProperties extends AbstractConfig {
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> master = branches.get("master");
        Map<String, String> worker = branches.get("worker");

        Blueprint.Process masterProcess = serve.getProcessByName("PrestoServerMaster");
        Blueprint.Process workerProcess = serve.getProcessByName("PrestoServerWorker");

        // Only the first master host is used, so the blueprint must give the master process at
        // least one host.
        final String hostname = CollUtil.getFirst(masterProcess.getHostnames());
        final List<String> hostnames = workerProcess.getHostnames();

        master.put("discovery.uri", "http://" + hostname + ":8145");
        worker.put("discovery.uri", "http://" + hostname + ":8145");

        return CollUtil.newLinkedList(
                new BranchModel("master", CollUtil.newHashSet(hostname), master),
                new BranchModel("worker", CollUtil.newHashSet(hostnames), worker)
        );
    }
}
