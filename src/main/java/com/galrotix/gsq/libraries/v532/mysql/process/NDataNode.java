/*
 * Declares the NDB data node process, which needs at least two hosts and depends on
 * ManagementNode. Its group name differs per isolate mode. It starts ndbd with the my.cnf built by
 * MyConf, which supplies the management connect string, and it has no stop command.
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

@cn.gsq.sdp.core.annotation.Process(master = MySQL.class,
        handler = ProcessHandler.MASTER,
        groups = {@Group(mode = AllIsolateMode.class, name = "DATA"),
                @Group(mode = SCIsolateMode.class, name = "DATA"),
                @Group(mode = MetaIsolateMode.class, name = "CORE"),
                @Group(mode = ZCIsolateMode.class, name = "COMMON")},
        mark = "ndbd",
        home = "/mysql-cluster",
        start = "./bin/ndbd --defaults-file=/usr/sdp/v5.3.2/mysql-cluster/conf/my.cnf",
        stop = "", description = "MySQL数据结点",
        depends = ManagementNode.class, min = 2, order = 2)
public class NDataNode extends AbstractProcess<SdpHost532Impl> {

    @Override
    protected void initProcess() {

        // Each data host is prepared with the same directory that the [ndbd] sections give as
        // DataDir in config.ini.
        for(SdpHost532Impl impl : getHosts()){
            impl.installNDB("/usr/sdp/v5.3.2/mysql-cluster/data");
        }
    }

}
