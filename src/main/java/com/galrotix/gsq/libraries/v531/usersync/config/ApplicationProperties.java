/*
 * Fills the usersync configuration with the Ranger base URL and the LDAP host. It limits the file
 * to the first Synchronous host.
 */
package com.galrotix.gsq.libraries.v531.usersync.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.hutool.core.collection.CollUtil;

import java.util.List;
import java.util.Map;

/**
 * @description 配置文件
 **/
public class ApplicationProperties extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");

        // ranger服务地址
        String ranger = CollUtil.getFirst(sdpManager.getProcessByName("RangerAdmin").getHosts()).getName();
        config.put("ranger.baseUrl", "http://" + ranger + ":6080");

        // 每个集群对应的ldap
        AbstractHost ldapHost = CollUtil.getFirst(sdpManager.getProcessByName("Slapd").getHosts());
        // Only the first Slapd host is used, even if there are several.
        config.put("environment.address", ldapHost.getName());

        return CollUtil.newLinkedList(
                // 只部署在同步节点
                new BranchModel("default", CollUtil.newHashSet(
                         CollUtil.getFirst(serve.getProcessByName("Synchronous").getHostnames())), config)
        );
    }
}
