/*
 * Declares the Hive Metastore process on up to two master-group hosts. Its install and reset steps
 * run through the first assigned host.
 */
package com.galrotix.gsq.libraries.v530.hive.processes;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v530.SCIsolateMode;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.hive.Hive;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@cn.gsq.sdp.core.annotation.Process(master = Hive.class, mark = "metastore", handler = ProcessHandler.ELECTION,
        groups = @Group(mode = SCIsolateMode.class, name = "MASTER"), home = "/hive",
        start = "./bin/hive-metastore-start.sh", stop = "./bin/hive-metastore-stop.sh",
        description = "Hive数据仓库元数据服务进程", order = 1, max = 2)
public class Metastore extends AbstractProcess<SdpHost530Impl> {

    @Override
    protected void initProcess() {
        // installMetastore runs once, on the first host only, even when two hosts are assigned.
        SdpHost530Impl host = CollUtil.getFirst(getHosts());
        host.installMetastore();
    }

    @Override
    public Integer getPort() {
        // Port 9083 must agree with the thrift URIs written by HiveSite and the address Hive
        // displays.
        return 9083;
    }

    @Override
    protected void reset() {
        SdpHost530Impl host = CollUtil.getFirst(getHosts());
        Map<String, String> map = getServe().getConfigByName("hive-site.xml").getDefaultBranchContent();
        String dbHost = map.get("javax.jdo.option.ConnectionURL").replace("//", "")
                .split(":")[2];
        String pwd = map.get("javax.jdo.option.ConnectionPassword");
        host.uninstallMetastore(dbHost, pwd);
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        return "metastore.log";
    }

}
