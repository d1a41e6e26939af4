/*
 * Registers hdfs-jaas.conf as a hidden text config and sends its default branch unchanged to every
 * managed host. Nothing is computed here, and order 4 places it after core-site, hdfs-site and
 * hadoop-env.
 */
package com.galrotix.gsq.libraries.v531.hdfs.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.hdfs.HDFS;

import java.util.List;
import java.util.Map;

/**
 *
 * 配置文件 /hadoop/etc/hadoop/hdfs-jaas.conf
 */
@Config(
        master = HDFS.class,
        type = "text", path = "/hadoop/etc/hadoop/hdfs-jaas.conf",
        show = false,
        description = "HDFS主进程Kerberos认证配置文件",
        order = 4)
public class HdfsJaasConf extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {

        Map<String, String> config = branches.get("default");

        // Uses the same all-hosts target as the other shared configs, so DataNode.extend also adds
        // new hosts to this branch.
        return CollUtil.newLinkedList(
                new BranchModel("default",
                        CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)),
                        config)
        );
    }
}
