/*
 * Declares the Hive metastore process: two instances in the MASTER group under all four isolate
 * modes, started first (order 1) through scripts under /hive. Setup installs the metastore on one
 * host only. Reset uninstalls it using the database host and password read from hive-site.xml. Its
 * port, 9083, matches the thrift URIs that HiveSite writes into hive.metastore.uris.
 */
package com.galrotix.gsq.libraries.v532.hive.processes;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v532.AllIsolateMode;
import com.galrotix.gsq.libraries.v532.MetaIsolateMode;
import com.galrotix.gsq.libraries.v532.SCIsolateMode;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.ZCIsolateMode;
import com.galrotix.gsq.libraries.v532.hive.Hive;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * @description Hive的Metastore进程
 **/
@Slf4j
@cn.gsq.sdp.core.annotation.Process(
        master = Hive.class,
        handler = ProcessHandler.ELECTION,
        groups = {
                @Group(mode = AllIsolateMode.class, name = "MASTER"),
                @Group(mode = SCIsolateMode.class, name = "MASTER"),
                @Group(mode = MetaIsolateMode.class, name = "MASTER"),
                @Group(mode = ZCIsolateMode.class, name = "MASTER"),
        },
        mark = "metastore",
        home = "/hive",
        start = "./bin/hive-metastore-start.sh",
        stop = "./bin/hive-metastore-stop.sh",
        description = "Hive数据仓库元数据服务进程",
        order = 1,
        min = 2,
        max = 2
)
public class Metastore extends AbstractProcess<SdpHost532Impl>{
    // Only the first host returned by getHosts runs installMetastore, so the install happens once
    // even though two instances are declared.
    @Override
    protected void initProcess() {
        SdpHost532Impl host = CollUtil.getFirst(getHosts());
        host.installMetastore();
    }

    public Integer getPort() {
        return 9083;
    }
    @Override
    protected void reset() {
        SdpHost532Impl host = CollUtil.getFirst(getHosts());
        Map<String, String> map = getServe().getConfigByName("hive-site.xml").getDefaultBranchContent();
        String dbhost = map.get("javax.jdo.option.ConnectionURL").replace("//", "").split(":")[2];
        // HiveSite's initContents does not put this key, so the value comes from other
        // default-branch content and may be null.
        String pwd=map.get("javax.jdo.option.ConnectionPassword");
        host.uninstallMetastore(dbhost,pwd);
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    // Every host uses the same file name, and the hostname argument is ignored.
    @Override
    protected String getLogFileName(String hostname) {
        return "metastore.log";
    }
}
