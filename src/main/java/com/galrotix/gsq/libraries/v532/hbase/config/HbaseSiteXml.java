/*
 * Fills the default branch of hbase-site.xml during setup. It sets hbase.zookeeper.quorum from the
 * hosts running ZkServer and returns that branch for every cluster host. Example: ZkServer on z1
 * and z2 gives "z1:2181,z2:2181". Other entries in the branch pass through unchanged.
 */
package com.galrotix.gsq.libraries.v532.hbase.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.google.common.base.Joiner;
import com.galrotix.gsq.libraries.v532.hbase.HBase;

import java.util.List;
import java.util.Map;

@Config(master = HBase.class, type = "xml", path = "/hbase/conf/hbase-site.xml", description = "HBase核心配置文件", order = 1)
public class HbaseSiteXml extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        // The blueprint must supply a "default" branch; this map is edited in place and returned.
        Map<String, String> config = branches.get("default");
        // zk
        AbstractProcess<AbstractHost> process = sdpManager.getProcessByName("ZkServer");
        List<String> zks = CollUtil.map(process.getHosts(), this::append, true);
        config.put("hbase.zookeeper.quorum", Joiner.on(",").join(zks));
        // The branch targets every host known to the host manager by hostname, not only the hosts
        // that run HBase.
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)), config));
    }

    /**
     * Uses the host's name, not its hostname, together with the ZooKeeper client port.
     */
    private String append(AbstractHost node) {
        return node.getName() + ":2181";
    }
}
