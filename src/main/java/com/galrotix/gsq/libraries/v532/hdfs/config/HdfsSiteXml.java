/*
 * Fills the default branch of hdfs-site.xml with the HA settings for one nameservice. Each
 * NameNode host gets an id with its HTTPS and RPC addresses, the ids are joined into a list, and a
 * quorum-journal edits URI is built from the JournalNode hosts. The branch is bound to every
 * cluster host. The nameservice name must match fs.defaultFS in CoreSiteXml.
 */
package com.galrotix.gsq.libraries.v532.hdfs.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.galrotix.gsq.libraries.v532.hdfs.HDFS;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Config(master = HDFS.class, type = "xml", path = "/hadoop/etc/hadoop/hdfs-site.xml", description = "HDFS核心配置文件", order = 2)
public class HdfsSiteXml extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");
        Blueprint.Process process = serve.getProcessByName("NameNode");
        List<String> namenodes = process.getHostnames();
        // Sorting fixes which host gets which id on every run; for example, NameNode hosts [b, a]
        // give a = nn1 and b = nn2.
        namenodes.sort(String::compareTo);

        List<String> marks = Lists.newArrayList();

        // Each NameNode gets an id nn1, nn2, ... within the HA nameservice
        config.put("dfs.nameservices", "galrotix-cluster");
        for (int i = 0; i < namenodes.size(); i++) {
            marks.add("nn" + (i + 1));
            config.put("dfs.namenode.https-address.galrotix-cluster.nn" + (i + 1), namenodes.get(i) + ":9871");
            config.put("dfs.namenode.rpc-address.galrotix-cluster.nn" + (i + 1), namenodes.get(i) + ":8020");
        }

        // With two NameNodes this writes "nn1,nn2".
        config.put("dfs.ha.namenodes.galrotix-cluster", Joiner.on(",").join(marks));

        List<String> journalnodes = serve.getProcessByName("JournalNode").getHostnames();
        List<String> hosts = journalnodes.stream().map(jn -> jn + ":8485").collect(Collectors.toList());
        config.put("dfs.namenode.shared.edits.dir", "qjournal://" + Joiner.on(";").join(hosts) + "/galrotix-cluster");

        return CollUtil.newLinkedList(
                new BranchModel("default", CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)),
                        config));
    }

}
