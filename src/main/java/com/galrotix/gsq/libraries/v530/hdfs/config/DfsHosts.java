/*
 * Writes the dfs.hosts text file with one DataNode hostname per line, and places it only on the
 * NameNode hosts.
 */
package com.galrotix.gsq.libraries.v530.hdfs.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.v530.hdfs.HDFS;

import java.util.List;
import java.util.Map;

@Config(master = HDFS.class, type = "text", path = "/hadoop/etc/hadoop/dfs.hosts", description = "DataNode扩容所需配置文件", show = false, order = 5)
public class DfsHosts extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");
        // DataNodes dn1 and dn2 give the content dn1 and dn2 on separate lines, with no trailing
        // newline; an empty DataNode list gives empty content.
        List<String> hosts = serve.getProcessByName("DataNode").getHostnames();
        config.put("content", StrUtil.join("\n", hosts));
        return CollUtil.newLinkedList(new BranchModel("default",
                CollUtil.newHashSet(serve.getProcessByName("NameNode").getHostnames()),config));
    }

}
