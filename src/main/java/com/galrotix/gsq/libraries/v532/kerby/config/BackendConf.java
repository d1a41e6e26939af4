/*
 * Builds kerby's backend.conf by replacing the host placeholder in the default branch's content
 * with the name of the machine running this code. The branch is then applied to every host known
 * to the host manager.
 */
package com.galrotix.gsq.libraries.v532.kerby.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v532.kerby.Kerby;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

@Config(master = Kerby.class, type = "text", path = "/kerby/conf/backend.conf", description = "kerby的backend配置文件", order = 1)
public class BackendConf extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");

        String hostname = null;
        try {
            // The local machine's name is used here, while KdcConf and Krb5Conf take the serve's
            // first process host; any lookup failure becomes a RuntimeException.
            hostname = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            throw new RuntimeException("获取本地主机名异常!");
        }

        // 赋值默认标签配置
        // 用本地主机名替换配置内容中的主机名占位符
        String content = config.get("content").replace("['hostname','hostname','hostname']", hostname);

        config.put("content", content);
        // The host set is built from all managed hosts, with null names skipped by the true flag
        // and duplicates dropped by the set.
        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)), config));
    }
}
