/*
 * Supplies spark-env.sh as plain text. The default branch is passed through unchanged and assigned
 * to every host in the host manager, not only to Spark process hosts.
 */
package com.galrotix.gsq.libraries.v531.spark.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.spark.Spark;

import java.util.List;
import java.util.Map;

@Config(master = Spark.class, type = "text", path = "/spark/conf/spark-env.sh", description = "Spark进程环境变量", order = 2)
public class SparkEnvSh extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String,String>> branches, Blueprint.Serve serve) {

        Map<String, String> config = branches.get("default");
        // Null hostnames are dropped by the mapping, and duplicates collapse in the set.
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)), config));
    }

}
