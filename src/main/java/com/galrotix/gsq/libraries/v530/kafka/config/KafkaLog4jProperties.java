/*
 * Supplies the Kafka log4j.properties content as one branch named "default", reusing that branch's
 * existing key-value map unchanged and applying it to every host that runs a process of the serve.
 */
package com.galrotix.gsq.libraries.v530.kafka.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v530.kafka.Kafka;

import java.util.List;
import java.util.Map;

/**
 * kafka日志信息配置文件
 *
 */
@Config(master = Kafka.class, type = "cfg", order = 4, path = "/kafka/config/log4j.properties", description = "kafka日志信息配置文件", show = false)
public class KafkaLog4jProperties  extends AbstractConfig {

    @Override
    protected List<AbstractConfig.BranchModel> initContents(Map<String, Map<String, String>> content, Blueprint.Serve serve) {
        Map<String, String> config = content.get("default");
        // The host set is built from the serve's process hostnames, so a host listed more than
        // once appears a single time.
        return CollUtil.newLinkedList(new AbstractConfig.BranchModel("default", CollUtil.newHashSet(serve.getAllProcessHostnames()), config));
    }
}
