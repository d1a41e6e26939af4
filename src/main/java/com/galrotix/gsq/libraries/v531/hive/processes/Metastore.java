/*
 * Declares the Hive metastore process: exactly two instances in the MASTER group, ordered before
 * HiveServer2. On initialisation it installs the metadata database on the first host only. On
 * reset it reads the JDBC URL and password from the default branch of hive-site.xml and asks that
 * same first host to uninstall the database. Its port and log location are fixed values.
 */
package com.galrotix.gsq.libraries.v531.hive.processes;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.hive.Hive;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@cn.gsq.sdp.core.annotation.Process(master = Hive.class,
        handler = ProcessHandler.ELECTION,
        groups = @Group(mode = SCIsolateMode.class, name = "MASTER"),
        mark = "metastore",
        home = "/hive",
        start = "./bin/hive-metastore-start.sh",
        stop = "./bin/hive-metastore-stop.sh",
        description = "Hive数据仓库元数据服务进程",
        order = 1,
        min = 2,
        max = 2)
public class Metastore extends AbstractProcess<SdpHost531Impl> {

    @Override
    protected void initProcess() {
        // CollUtil.getFirst returns null for an empty collection, so the process must have at
        // least one host or the next call throws a NullPointerException.
        SdpHost531Impl firstHost = CollUtil.getFirst(getHosts());
        //在第一个节点上安装元数据库
        firstHost.installMetastore();
    }

    @Override
    public Integer getPort() {
        return 9083;
    }

    @Override
    protected void reset() {
        SdpHost531Impl firstHost = CollUtil.getFirst(getHosts());
        Map<String, String> hiveSiteMap = this.getServe().getConfigByName("hive-site.xml").getDefaultBranchContent();
        //获取ConnectionURL
        String connectionURL = hiveSiteMap.get("javax.jdo.option.ConnectionURL");
        String dbHost = connectionURL.replace("//", "").split(":")[2];
        String pwd = hiveSiteMap.get("javax.jdo.option.ConnectionPassword");
        //卸载元数据库
        firstHost.uninstallMetastore(dbHost, pwd);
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
