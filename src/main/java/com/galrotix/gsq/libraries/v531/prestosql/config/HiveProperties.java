/*
 * Fills Presto's Hive catalog file using wherever the Metastore process runs. The metastore host
 * comes from the process registry in sdpManager, not from the serve blueprint. The single default
 * branch goes to every host the host manager knows, not only to Presto hosts.
 */
package com.galrotix.gsq.libraries.v531.prestosql.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.prestosql.PrestoSQL;

import java.util.List;
import java.util.Map;

@Config(master = PrestoSQL.class, type = "cfg", path = "/presto/etc/catalog/hive.properties",
        description = "Hive连接器适配配置文件", order = 2)
public class HiveProperties extends AbstractConfig {
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");


        AbstractProcess<AbstractHost> metastore = sdpManager.getProcessByName("Metastore");

        final String hostname = CollUtil.getFirst(metastore.getHosts()).getName();
        config.put("hive.metastore.uri", "thrift://" + hostname + ":9083");
        config.put("hive.metastore.service.principal", "hive/" + hostname + "@CORP.EXAMPLE");

        return CollUtil.newLinkedList(
                new BranchModel("default",
                        CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)),
                        config
                )
        );
    }
}
