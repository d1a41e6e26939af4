/*
 * Declares the NDB management process, which runs on exactly two hosts (min and max are both 2)
 * and sits in the MASTER group in every isolate mode. Its start command runs ndb_mgmd against the
 * config.ini built by ConfigIni. Before start, initProcess prepares each host's management install
 * with the shared data directory, and getPort reports 1186.
 */
package com.galrotix.gsq.libraries.v532.mysql.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;

import com.galrotix.gsq.libraries.v532.AllIsolateMode;
import com.galrotix.gsq.libraries.v532.MetaIsolateMode;
import com.galrotix.gsq.libraries.v532.SCIsolateMode;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.ZCIsolateMode;
import com.galrotix.gsq.libraries.v532.mysql.MySQL;

/**
 * --config-cache=FALSE makes ndb_mgmd read config.ini on every start rather than a cached copy, so
 * regenerated node sections take effect.
 */
@cn.gsq.sdp.core.annotation.Process(master = MySQL.class,
        handler = ProcessHandler.MASTER,
        //只有2节点以上才允许MySQL使用
        groups = {
                @Group(mode = AllIsolateMode.class, name = "MASTER"),
                @Group(mode = SCIsolateMode.class, name = "MASTER"),
                @Group(mode = MetaIsolateMode.class, name = "MASTER"),
                @Group(mode = ZCIsolateMode.class, name = "MASTER")
        },
        mark = "ndb_mgmd",
        home = "/mysql-cluster",
        start = "./bin/ndb_mgmd -f /usr/sdp/v5.3.2/mysql-cluster/conf/config.ini --config-cache=FALSE",
        stop = "./bin/ndb_mgm -e shutdown",
        description = "MySQL服务管理进程", min = 2, max = 2, order = 1)
public class ManagementNode extends AbstractProcess<SdpHost532Impl> {

    @Override
    protected void initProcess() {

        // Each management host is prepared with the same data directory that the [ndb_mgmd]
        // sections name in config.ini.
        for(SdpHost532Impl impl : getHosts()){
            impl.installMGM("/usr/sdp/v5.3.2/mysql-cluster/data");
        }
    }

    @Override
    public Integer getPort(){
        return 1186;
    }

}
