/*
 * Registers the MySQL cluster service, whose files come from ConfigIni and MyConf. After a
 * recovery it uninstalls MySQL on every host of the service, passing the data directory path.
 */
package com.galrotix.gsq.libraries.v530.mysql;

import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;

import com.galrotix.gsq.libraries.v530.SdpHost530Impl;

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
        List<String> hostnames = getHosts().stream().map(AbstractHost::getHostname).collect(Collectors.toList());
        for (String hostname : hostnames) {
            SdpHost530Impl expectHost = (SdpHost530Impl) sdpManager.getExpectHostByName(hostname);
            expectHost.unInstallMySql("/usr/sdp/v5.3.0/mysql-cluster/data");
        }
    }

}
