/*
 * Fills in the Elasticsearch address list inside kibana.yml, which is held as one block of text
 * under the "content" key of the default branch, then applies that branch to every host of the
 * Kibana serve.
 */
package com.galrotix.gsq.libraries.v530.kibana.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v530.kibana.Kibana;

import java.util.List;
import java.util.Map;

/**
 * Kibana核心配置文件
 *
 */
@Config(master = Kibana.class, type = "text", order = 1, path = "/kibana/config/kibana.yml", description = "Kibana核心配置文件")
public class KibanaYml extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> content, Blueprint.Serve serve) {

        Map<String, String> config = content.get("default");
        // 获取所有 es 地址
        StringBuilder sb = new StringBuilder();
        for (AbstractHost host : sdpManager.getProcessByName("ESServer").getHosts()) {
            sb.append("'http://").append(host.getHostname()).append(":9200'").append(",");
        }
        String discovery_seed_hosts = "[" + sb.substring(0, sb.length() - 1) + "]";
        String text = config.get("content");
        // Only this exact placeholder text is replaced; a template without it is left as it was.
        text = text.replace("['hostname:port','hostname:port','hostname:port']", discovery_seed_hosts);
        config.put("content", text);

        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(serve.getAllProcessHostnames()), config));
    }
}
