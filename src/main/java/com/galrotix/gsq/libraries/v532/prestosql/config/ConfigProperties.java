/*
 * Builds config.properties for two branches: the master branch goes only to the first host of the
 * PrestoServerMaster process, and the workerProcess branch goes to every PrestoServerWorker host. Both
 * maps get the same discovery.uri, so every node points at that one master host.
 */
package com.galrotix.gsq.libraries.v532.prestosql.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v532.prestosql.PrestoSQL;

import java.util.List;
import java.util.Map;

/**
 * <p>Description: 配置文件config.properties</p>
 */
@Config(
    master = PrestoSQL.class,
    type = "cfg",
    path = "/presto/etc/config.properties",
    description = "presto核心配置文件",
    branches = {"master", "worker"},
    order = 1
)
public class ConfigProperties extends AbstractConfig {
  @Override
  protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
    Map<String, String> masterConfig = branches.get("master");
    Map<String, String> workerConfig = branches.get("worker");

    Blueprint.Process masterProcess = serve.getProcessByName("PrestoServerMaster");
    Blueprint.Process workerProcess = serve.getProcessByName("PrestoServerWorker");

    // CollUtil.getFirst picks only the first master hostname, so extra master hosts would get no
    // file here.
    String master = CollUtil.getFirst(masterProcess.getHostnames());
    List<String> workers = workerProcess.getHostnames();

    masterConfig.put("discovery.uri", "http://" + master + ":8145");
    workerConfig.put("discovery.uri", "http://" + master + ":8145");

    return CollUtil.newLinkedList(
        new BranchModel("master", CollUtil.newHashSet(master), masterConfig),
        new BranchModel("worker", CollUtil.newHashSet(workers), workerConfig)
    );
  }
}
