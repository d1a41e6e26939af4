/*
 * Declares the management process of the MySQL serve. Its annotation sets the start command
 * (ndb_mgmd reading conf/config.ini with the config cache off) and the shutdown command, both run
 * from /mysql-cluster, with min and max both 2 and order 1.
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
    groups = @Group(mode = MasterSlaveSeparation.class, name = "COMMON"),
    mark = "ndb_mgmd",
    home = "/mysql-cluster",
    start = "./bin/ndb_mgmd -f /usr/sdp/v5.3.0/mysql-cluster/conf/config.ini --config-cache=FALSE",
    stop = "./bin/ndb_mgm -e shutdown",
    description = "Presto服务的主进程",
    min = 2,
    max = 2,
    order = 1
)
public class ManagementNode extends AbstractProcess<SdpHost530Impl> {
    @Override
    protected void initProcess() {
        // Each host the process is assigned to prepares the same data directory before first
        // start.
        for(SdpHost530Impl impl : getHosts()){
           impl.installMGM("/usr/sdp/v5.3.0/mysql-cluster/data");
        }

    }

    @Override
    public Integer getPort() {
        return 1186;
    }
}
