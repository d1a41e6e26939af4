/*
 * Builds the Ranger install.properties content. It takes the "default" branch, sets db_host to
 * this machine's hostname with port 3307, and returns that one branch for every host that runs a
 * Ranger process.
 */
package com.galrotix.gsq.libraries.v531.ranger.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.ranger.Ranger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

/**
 * @description: 组件安装配置
 **/

@Config(master = Ranger.class, type = "cfg", path = "/ranger/install.properties", description = "Ranger服务安装配置文件", order = 1)
public class InstallProperties extends AbstractConfig {
    @Override
    protected List<BranchModel> initContents(Map<String, Map<String,String>> branches, Blueprint.Serve serve) {
        Map <String,String>config = branches.get("default");
        String dbHost;

        // The hostname comes from the JVM running this code, not from the target hosts. A failed
        // lookup aborts initialization with an unchecked exception.
        try {
            dbHost = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            throw new RuntimeException("获取本地主机名异常!");
        }
        // 数据库位于本机的3307端口
        config.put("db_host", dbHost+":3307");

        return CollUtil.newLinkedList(new BranchModel("default", CollUtil.newHashSet(serve.getAllProcessHostnames()), config));
    }

}
