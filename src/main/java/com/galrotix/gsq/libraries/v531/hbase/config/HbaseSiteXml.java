/*
 * Builds the initial hbase-site.xml contents. It takes the default branch, sets
 * hbase.zookeeper.quorum from the hosts of the ZkServer process, and returns that one branch for
 * every process host of the serve.
 */
package com.galrotix.gsq.libraries.v531.hbase.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.google.common.base.Joiner;
import com.galrotix.gsq.libraries.v531.hbase.HBase;

import java.util.List;
import java.util.Map;

@Config(master = HBase.class, type = "xml", path = "/hbase/conf/hbase-site.xml",
        description = "HBase核心配置文件", order = 1)
public class HbaseSiteXml extends AbstractConfig {

    // 初始化Config的内容，hbase.zookeeper.quorum 填为所有ZkServer主机的 主机名:2181，逗号分隔
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        // The default branch map is edited in place and reused as the returned contents.
        Map<String, String> defaultConfig = branches.get("default");

        AbstractProcess<AbstractHost> process = sdpManager.getProcessByName("ZkServer");
        // The true flag makes CollUtil.map drop null results. For hosts zk1 and zk2, the join
        // gives zk1:2181,zk2:2181.
        List<String> zookeepers = CollUtil.map(process.getHosts(), this::append, true);
        defaultConfig.put("hbase.zookeeper.quorum", Joiner.on(",").join(zookeepers));

        return CollUtil.newLinkedList(
                new BranchModel("default", CollUtil.newHashSet(serve.getAllProcessHostnames()), defaultConfig)
        );
    }

    private String append(AbstractHost node) {
        return node.getName() + ":2181";
    }
}
