/*
 * Fills hive.properties with the metastore address and service principal, both taken from the
 * first host running the Metastore process. The single default branch goes to every host known to
 * hostManager.
 */
package com.galrotix.gsq.libraries.v532.prestosql.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v532.prestosql.PrestoSQL;

import java.util.List;
import java.util.Map;

/**
 * <p>Description: hive连接器适配配置文件</p>
 */
@Config(
    master = PrestoSQL.class,
    type = "cfg",
    path = "/presto/etc/catalog/hive.properties",
    description = "Hive连接器适配配置文件",
    order = 2
)
public class HiveProperties extends AbstractConfig {
  @Override
  protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
    Map<String, String> config = branches.get("default");

    // The Metastore host is looked up through sdpManager, not through serve, and only the first
    // host is used.
    String hostname = CollUtil.getFirst(sdpManager.getProcessByName("Metastore").getHosts()).getName();

    config.put("hive.metastore.uri", "thrift://" + hostname + ":9083");
    config.put("hive.metastore.service.principal", "hive/" + hostname + "@CORP.EXAMPLE");

    return CollUtil.newLinkedList(
        new BranchModel(
            "default",
            CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)),
            config
        )
    );
  }
}
