/*
 * Builds the single default branch of the manager config, filling DB_HOST with the hostname of the
 * machine running this code and applying it to every host of the serve's processes.
 */
package com.galrotix.gsq.libraries.v530.dorisManager.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.hutool.core.collection.CollUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

/**
 * doris manager元数据。
 */
public class ManagerConf extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> originalBranches, Blueprint.Serve serve) {
        Map<String, String> originalConf = originalBranches.get("default");

        // 元数据库地址取本机主机名
        String hostName;
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // A failed hostname lookup aborts building the config.
            throw new RuntimeException(e);
        }

        // Overwrites any DB_HOST from the template; DManagerProcess reads this value back when
        // installing.
        originalConf.put("DB_HOST", hostName);

        return CollUtil.newLinkedList(
                new BranchModel("default",
                        CollUtil.newHashSet(serve.getAllProcessHostnames()),
                        originalConf)
        );
    }
}
