/*
 * Declares the MySQL service (mysql-cluster package). After recovery it calls unInstallMySql on
 * each of its hosts with a fixed data directory.
 */
package com.galrotix.gsq.libraries.v532.mysql;

import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;

import com.galrotix.gsq.libraries.v532.SdpHost532Impl;

import java.util.List;
import java.util.stream.Collectors;

/**
 * mysql数据库组件类
 **/
@Serve(version = "5.7.3", handler = ServeHandler.FRAGMENT_ALONE_MODE,
type = ClassifyHandler.BASICS, labels = {"SQL引擎", "实时查询"}, pkg = "mysql-cluster",
order = 20, description = "mysql数据库")
public class MySQL extends AbstractServe {

    @Override
    protected void afterRecover() {
        // Hostnames are collected first, then each is resolved to its host implementation before
        // the uninstall call.
        List<String> hostnames =
                this.getHosts().stream().map(AbstractHost::getHostname).collect(Collectors.toList());
        for (String hostname : hostnames) {
            SdpHost532Impl impl = sdpManager.getExpectHostByName(hostname);
            impl.unInstallMySql("/usr/sdp/v5.3.2/mysql-cluster/data");
        }
    }
}
