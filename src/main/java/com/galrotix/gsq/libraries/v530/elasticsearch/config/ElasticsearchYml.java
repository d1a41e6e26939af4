/*
 * Fills the elasticsearch.yml template with the cluster's host list. Every process host becomes
 * both a seed entry on port 9300 and an initial master node entry. The edited content is returned
 * as a single default branch applied to those same hosts.
 */
package com.galrotix.gsq.libraries.v530.elasticsearch.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v530.elasticsearch.Elasticsearch;

import java.util.List;
import java.util.Map;

@Config(master = Elasticsearch.class, type = "text", path = "/elasticsearch/config/elasticsearch.yml", description = "Elasticsearch核心配置文件", order = 1)
public class ElasticsearchYml extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");
        StringBuilder seed_hosts = new StringBuilder();
        StringBuilder nodes = new StringBuilder();
        for (String hostname : serve.getAllProcessHostnames()) {
            seed_hosts.append("'").append(hostname).append(":9300'").append(",");
            nodes.append("'").append(hostname).append("',");
        }
        // The substring drops the trailing comma: hosts a and b give ['a:9300','b:9300'] and
        // ['a','b']. With no hosts, length - 1 is -1 and substring throws, so at least one host is
        // required.
        String discovery_seed_hosts = "[" + seed_hosts.substring(0, seed_hosts.length() - 1) + "]";
        String initial_master_nodes = "[" + nodes.substring(0, nodes.length() - 1) + "]";

        // Only these exact three-entry placeholder strings are replaced; a template without them
        // passes through unchanged. The edited text is written back into the shared default map.
        String content = config.get("content")
                .replace("['hostname:port','hostname:port','hostname:port']", discovery_seed_hosts)
                .replace("['hostname','hostname','hostname']", initial_master_nodes);
        config.put("content", content);
        return CollUtil.newLinkedList(new BranchModel("default",
                CollUtil.newHashSet(serve.getAllProcessHostnames()), config));
    }
}
