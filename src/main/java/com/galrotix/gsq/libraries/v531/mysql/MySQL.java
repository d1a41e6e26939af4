/*
 * Registers the MySQL cluster service, whose files come from ConfigIni and MyConf. After a
 * recovery it uninstalls MySQL on every host of the service, passing a data directory path.
 */
package com.galrotix.gsq.libraries.v531.mysql;

import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;

import com.galrotix.gsq.libraries.v531.SdpHost531Impl;

import java.util.List;
import java.util.stream.Collectors;

@Serve(
        version = "5.7.3",
        type = ClassifyHandler.BASICS,
        handler = ServeHandler.FRAGMENT_ALONE_MODE,
        labels = {"SQL引擎", "实时查询"},
        pkg = "mysql-cluster",
        description = "mysql数据库",
        order = 20
)
public class MySQL extends AbstractServe {

    @Override
    protected void afterRecover() {
        // Hostnames are collected first, then each is resolved to its expected host. That host
        // must be an SdpHost531Impl, or the cast fails.
        List<String> hostnames = getHosts().stream().map(AbstractHost::getHostname).collect(Collectors.toList());
        for (String hostname : hostnames) {
            SdpHost531Impl expectHost = (SdpHost531Impl) sdpManager.getExpectHostByName(hostname);
            expectHost.unInstallMySql("/usr/sdp/v5.3.1/mysql-cluster/data");
        }
    }

}
