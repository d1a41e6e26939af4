/*
 * Builds Presto's Hive catalog file as one "default" branch for every managed host, pointing the
 * connector at the first host that runs the Hive Metastore process.
 */
package com.galrotix.gsq.libraries.v530.prestosql.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v530.prestosql.PrestoSQL;

import java.util.List;
import java.util.Map;

@Config(master = PrestoSQL.class, type = "cfg",
        path = "/presto/etc/catalog/hive.properties",
        description = "Hive连接器适配配置文件", order = 2)
public class HiveProperties extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> map, Blueprint.Serve serve) {
        Map<String, String> hiveConfig = map.get("default");
        // The Metastore host is looked up through the manager, not the blueprint, and only the
        // first one is used.
        String metastoreHost = CollUtil.getFirst(sdpManager.getProcessByName("Metastore").getHosts()).getName();
        // Port 9083 matches the Metastore address that PrestoSQL reports.
        hiveConfig.put("hive.metastore.uri","thrift://" + metastoreHost + ":9083");
        return CollUtil.newLinkedList(new BranchModel("default",
                CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)),
                hiveConfig));
    }
}
