/*
 * Fills the default branch of core-site.xml for the HDFS serve. The filesystem entry point is set
 * to the galrotix-cluster nameservice, and the ZooKeeper quorum string is built from the Zookeeper
 * serve's ZkServer hosts and its client port. The branch is sent to every host the host manager
 * knows.
 */
package com.galrotix.gsq.libraries.v531.hdfs.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.v531.hdfs.HDFS;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 *
 * 配置文件 /hadoop/etc/hadoop/core-site.xml
 */
@Config(
        master = HDFS.class,
        type = "xml", path = "/hadoop/etc/hadoop/core-site.xml",
        description = "Hadoop核心配置文件",
        order = 1)
public class CoreSiteXml extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {

        // Expects a "default" entry in branches; that map is edited in place and then reused as
        // the branch content.
        Map<String, String> config = branches.get("default");
        
        //* hdfs系统访问入口
        config.put("fs.defaultFS", "hdfs://galrotix-cluster");

        //* 指定zookeeper地址
        config.put("ha.zookeeper.quorum", getZkUrl(sdpManager.getServeByName("Zookeeper")));

        // Produces one branch named default that covers the hostname of every managed host. Null
        // names are dropped, and the set keeps each host once.
        return CollUtil.newLinkedList(
                new BranchModel("default",
                        CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)),
                        config)
        );
    }

    // 组装Zookeeper的URL地址
    private String getZkUrl(AbstractServe zookeeper) {
        // 从zoo.cfg配置文件获取端口
        String zkp = zookeeper.getConfigByName("zoo.cfg").getDefaultBranchContent().get("clientPort");
        // 找不到端口则使用默认端口
        String port = ObjectUtil.isNull(zkp) ? "2181" : zkp;

        // Quorum members are the hosts of the ZkServer process, each joined with the port. Sorting
        // makes the string independent of host order: hosts b and a with port 2181 give
        // "a:2181,b:2181".
        AbstractProcess<AbstractHost> process = zookeeper.getProcessByName("ZkServer");
        List<String> hostnames = process.getHosts().stream()
                .map(host -> host.getName() + ":" + port)
                .sorted(String::compareTo)
                .collect(Collectors.toList());
        return StrUtil.join(",", hostnames);
    }
}
