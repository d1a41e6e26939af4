/*
 * Sets DB_HOST in the "default" branch to the hostname of the machine running this code and
 * applies that branch to every host running a process of the serve.
 */
package com.galrotix.gsq.libraries.v531.dorisManager.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.hutool.core.collection.CollUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

public class ManagerConf extends AbstractConfig {
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");
        String mysql = "";
        try {
            mysql = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            throw new RuntimeException(e);
        }
        // Changes the branch map in place and replaces any DB_HOST it held; a missing "default"
        // branch makes this line throw.
        config.put("DB_HOST",mysql);
        return CollUtil.newLinkedList(
                new BranchModel("default", CollUtil.newHashSet(serve.getAllProcessHostnames()), config)
        );
    }
}
