/*
 * Declares the MySQL Cluster management process that belongs to the MySQL service. It sits in the
 * MASTER group, is limited to exactly two hosts and is ordered first. On initialization it
 * prepares a management install on every assigned host, and it reports port 1186.
 */
package com.galrotix.gsq.libraries.v531.mysql.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.mysql.MySQL;

@Process(master = MySQL.class, handler = ProcessHandler.MASTER,groups = @Group(mode = SCIsolateMode.class,name = "MASTER"),home = "/mysql-cluster",
        mark ="ndb_mgmd", description = "MySQL服务管理进程", start = "./bin/ndb_mgmd -f /usr/sdp/v5.3.1/mysql-cluster/conf/config.ini --config-cache=FALSE",
        stop = "./bin/ndb_mgm -e shutdown", min = 2,max = 2,order = 1)
public class ManagementNode extends AbstractProcess<SdpHost531Impl> {
    @Override
    protected void initProcess() {
        // Every host gets the same data directory argument, so the install step is identical on
        // each host; an empty host list installs nothing.
        for (SdpHost531Impl impl : getHosts()) {
            impl.installMGM("/usr/sdp/v5.3.1/mysql-cluster/data");
        }
    }

    @Override
    public Integer getPort() {
        return 1186;
    }
}
