package com.galrotix.gsq.libraries.v531.metrics.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.hutool.core.collection.CollUtil;

import java.util.List;
import java.util.Map;

/**
 * metrics配置文件
 *
 */
public class ApplicationProperties extends AbstractConfig {
    /**
     * 初始化配置文件内容
     *
     * @param branches 选择的套餐
     * @param serve    蓝图中对应的服务
     * @return 配置文件内容
     */
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        // Only the "default" branch is used; if it is absent, config is null.
        Map<String, String> config = branches.get("default");
        AbstractHost NameNodeHost = CollUtil.getFirst(
                sdpManager.getServeByName("HDFS").getProcessByName("NameNode").getHosts());
        // Exactly one branch is built, and it targets every MetricsReporter host.
        return CollUtil.newLinkedList(
                new BranchModel("default", CollUtil.newHashSet(
                        serve.getProcessByName("MetricsReporter").getHostnames()), config));
    }
}
