/*
 * Builds krb5.conf from the default template. The placeholder list becomes the first process
 * host's name, and one "default" branch targets every registered host.
 */
package com.galrotix.gsq.libraries.v531.kerby.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.kerby.Kerby;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * kerby的krb5配置文件
 * </p>
 *
 **/
@Config(master = Kerby.class, type = "text", path = "/kerby/conf/krb5.conf", description = "kerby的krb5配置文件", order = 3)
public class Krb5Conf extends AbstractConfig {
    /**
     * 初始化配置文件
     *
     * @param branches 缺省的分支属性
     * @param serve    服务对象
     * @return 配置文件的具体内容
     */
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");
        // The first entry is taken, so the order of the host list decides which name is written.
        // An empty list throws IndexOutOfBoundsException.
        String hostname = serve.getAllProcessHostnames().get(0);
        String oldkdc = config.get("content");
        String newkdc = oldkdc.replace("['hostname','hostname','hostname']", hostname);
        config.put("content", newkdc);
        // Hosts with null names are dropped, and the hash set removes repeats.
        return CollUtil.newLinkedList(
                new BranchModel("default", CollUtil.newHashSet(
                        CollUtil.map(hostManager.getHosts(), AbstractHost::getHostname, true)), config)
        );
    }
}
