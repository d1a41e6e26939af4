/*
 * Builds the content of the YARN capacity scheduler XML file as one branch named default. The
 * key-value map found under the incoming default key is applied to every host returned by
 * hostManager, with no per-host overrides.
 */
package com.galrotix.gsq.libraries.v531.yarn.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.yarn.YARN;

import java.util.List;
import java.util.Map;

/**
 * ClassName: CapacitySchedulerXml
 **/
@Config(
        master = YARN.class,
        type = "xml",
        path = "/hadoop/etc/hadoop/capacity-scheduler.xml",
        description = "Hadoop中的一种资源调度器",
        order = 4
)
public class CapacitySchedulerXml extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> configs, Blueprint.Serve serve) {
        Map<String, String> config = configs.get("default");
        // Hostnames are gathered into a set, so each host appears once; the true flag makes the
        // mapping skip null results.
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)), config));
    }
}
