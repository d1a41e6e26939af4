/*
 * Builds the default contents of core-site.xml for the HDFS serve. initContents puts the HA
 * filesystem URI and a ZooKeeper quorum string into the "default" branch. getZkUrl builds that
 * quorum from the Zookeeper serve's zoo.cfg clientPort and its ZkServer hosts. The branch is then
 * bound to every cluster host.
 */
package com.galrotix.gsq.libraries.v532.hdfs.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.v532.hdfs.HDFS;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Config(master = HDFS.class, type = "xml", path = "/hadoop/etc/hadoop/core-site.xml", description = "Hadoop核心配置文件", order = 1)
public class CoreSiteXml extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");
        // The URI names the same nameservice that HdfsSiteXml writes into dfs.nameservices, so the
        // two values must change together.
        config.put("fs.defaultFS", "hdfs://galrotix-cluster");
        config.put("ha.zookeeper.quorum", getZkUrl(sdpManager.getServeByName("Zookeeper")));
        // CollUtil.map with ignoreNull drops null hostnames, and the HashSet removes duplicates
        // before the branch is bound.
        return CollUtil.newLinkedList(
                new BranchModel("default", CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)), config));
    }

    /**
     * Builds the sorted "host:port" list of all ZkServer hosts, falling back to port 2181.
     */
    private String getZkUrl(AbstractServe zookeeper) {
        String zkp = zookeeper.getConfigByName("zoo.cfg").getDefaultBranchContent().get("clientPort");
        String port = ObjectUtil.isNull(zkp) ? "2181" : zkp;
        AbstractProcess<AbstractHost> process = zookeeper.getProcessByName("ZkServer");

        // Sorting keeps the quorum string the same whatever order the hosts come back in; for
        // example, with clientPort absent and hosts zk2, zk1, the result is "zk1:2181,zk2:2181".
        List<String> hostnames = process.getHosts().stream()
                .map(host -> host.getName() + ":" + port).sorted(String::compareTo)
                .collect(Collectors.toList());

        return StrUtil.join(",", hostnames);
    }

}
