/*
 * Writes the HA layout of the galrotix-cluster nameservice into hdfs-site.xml. Each NameNode host
 * gets an nnN id with an HTTPS address on 9871 and an RPC address on 8020. The shared edits dir is
 * a quorum journal URI built from the JournalNode hosts on port 8485. The finished branch goes to
 * every managed host.
 */
package com.galrotix.gsq.libraries.v531.hdfs.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.galrotix.gsq.libraries.v531.hdfs.HDFS;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 *
 * 配置文件 /hadoop/etc/hadoop/hdfs-site.xml
 */
@Config(
        master = HDFS.class,
        type = "xml", path = "/hadoop/etc/hadoop/hdfs-site.xml",
        description = "HDFS核心配置文件",
        order = 2)
public class HdfsSiteXml extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {

        Map<String, String> config = branches.get("default");

        Blueprint.Process process = serve.getProcessByName("NameNode");
        List<String> namenodes = process.getHostnames();
        // 因指定服务器为高可用, 需要将其进行排序并按顺序放值
        namenodes.sort(String::compareTo);
        List<String> marks = Lists.newArrayList();
        config.put("dfs.nameservices", "galrotix-cluster");
        // For hosts a and b this writes nn1 -> a:9871 / a:8020 and nn2 -> b:9871 / b:8020, and
        // marks ends as [nn1, nn2].
        for (int i = 0; i < namenodes.size(); i ++) {
            marks.add("nn" + (i + 1));
            config.put("dfs.namenode.https-address.galrotix-cluster.nn" + (i + 1), namenodes.get(i) + ":9871");
            config.put("dfs.namenode.rpc-address.galrotix-cluster.nn" + (i + 1), namenodes.get(i) + ":8020");
        }
        // The ids are joined with commas, for example "nn1,nn2".
        config.put("dfs.ha.namenodes.galrotix-cluster", Joiner.on(",").join(marks));
        // 分号拼接journalnode地址
        List<String> journalnodes = serve.getProcessByName("JournalNode").getHostnames();
        List<String> hosts = journalnodes.stream().map(jn -> jn + ":8485").collect(Collectors.toList());
        config.put("dfs.namenode.shared.edits.dir",
                 "qjournal://" + Joiner.on(";").join(hosts) + "/galrotix-cluster");

        return CollUtil.newLinkedList(
                new BranchModel("default",
                        CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)),
                        config)
        );
    }
}
