/*
 * Supplies node.properties unchanged from the input default branch and sends it to every host
 * known to hostManager, not only to hosts running this service's processes.
 */
package com.galrotix.gsq.libraries.v532.prestosql.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v532.prestosql.PrestoSQL;

import java.util.List;
import java.util.Map;

/**
 * <p>Description: 主机进程声明配置文件</p>
 */
@Config(
    master = PrestoSQL.class,
    type = "cfg",
    path = "/presto/etc/node.properties",
    description = "主机进程声明配置文件",
    order = 3
)
public class NodeProperties extends AbstractConfig {
  @Override
  protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
    Map<String, String> config = branches.get("default");
    // CollUtil.map with ignoreNull true drops null hostnames before the set removes duplicates.
    return CollUtil.newLinkedList(
        new BranchModel(
            "default",
            CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)),
            config
        )
    );
  }
}
