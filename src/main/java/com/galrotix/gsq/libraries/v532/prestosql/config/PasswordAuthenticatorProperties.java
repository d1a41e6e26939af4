/*
 * Supplies password-authenticator.properties, marked hidden. Its default contents pass through
 * unchanged and go only to the first PrestoServerMaster host, so worker hosts never receive this
 * file.
 */
package com.galrotix.gsq.libraries.v532.prestosql.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v532.prestosql.PrestoSQL;

import java.util.List;
import java.util.Map;

/**
 * <p>Description: ldap认证配置文件</p>
 */
@Config(
    master = PrestoSQL.class,
    type = "cfg",
    path = "/presto/etc/password-authenticator.properties",
    description = "Ldap认证配置文件",
    show = false,
    order = 4
)
public class PasswordAuthenticatorProperties extends AbstractConfig {
  @Override
  protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
    Map<String, String> config = branches.get("default");
    // If the master process has several hosts, only the first is targeted. CollUtil.getFirst
    // returns null for an empty host list.
    String hostname = CollUtil.getFirst(serve.getProcessByName("PrestoServerMaster").getHostnames());
    return CollUtil.newLinkedList(
        new BranchModel(
            "default",
            CollUtil.newHashSet(hostname),
            config
        )
    );
  }
}
