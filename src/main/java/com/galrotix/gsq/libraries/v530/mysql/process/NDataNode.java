/*
 * Declares the MySQL data-node process, started with ndbd and the shared my.cnf, with order 2, at
 * least 2 instances, no max set, and a declared dependency on ManagementNode.
 */
package com.galrotix.gsq.libraries.v530.mysql.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.mode.MasterSlaveSeparation;
import com.galrotix.gsq.libraries.v530.mysql.MySQL;

@Process(
        master = MySQL.class,
        handler = ProcessHandler.MASTER,
        groups = @Group(mode = MasterSlaveSeparation.class,name = "COMMON"),
        mark = "ndbd",
        home = "/mysql-cluster",
        start = "./bin/ndbd --defaults-file=/usr/sdp/v5.3.0/mysql-cluster/conf/my.cnf",
        stop = "",
        description = "Mysql数据结点",
        order = 2,
        min = 2,
        depends = ManagementNode.class
)
public class NDataNode extends AbstractProcess<SdpHost530Impl> {
    @Override
    protected void initProcess() {
        // Every assigned host gets its data-node install on the same data directory the management
        // node uses.
        for(SdpHost530Impl impl : getHosts()){
            impl.installNDB("/usr/sdp/v5.3.0/mysql-cluster/data");
        }

    }
}
