/*
 * Builds kerby's kdc.conf by putting the serve's first process hostname in place of the host
 * placeholder in the default branch's content. The branch is then applied to every host known to
 * the host manager.
 */
package com.galrotix.gsq.libraries.v532.kerby.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v532.kerby.Kerby;

import java.util.List;
import java.util.Map;

@Config(master = Kerby.class, type = "text", path = "/kerby/conf/kdc.conf", description = "kerby的kdc配置文件", order = 2)
public class KdcConf extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");

        // 用服务第一个进程节点的主机名替换配置内容中的主机名占位符
        String hostname = serve.getAllProcessHostnames().get(0);
        // String.replace swaps each literal occurrence for the one name, and content without the
        // placeholder passes through unchanged.
        String content = config.get("content").replace("['hostname','hostname','hostname']", hostname);

        config.put("content", content);
        // Every managed host receives the same content, because a single default branch targets
        // all of them.
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)), config));
    }
}
