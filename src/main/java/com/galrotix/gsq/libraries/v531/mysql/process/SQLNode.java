/*
 * Declares the MySQL Cluster SQL process in the TASK group, ordered third and started and stopped
 * through the support-files script. Its excludes list names the management and data processes.
 * Initialization installs an SQL node on each of its hosts, and the class reports port 3306.
 */
package com.galrotix.gsq.libraries.v531.mysql.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.mysql.MySQL;

@Process(master = MySQL.class, handler = ProcessHandler.MASTER,groups = @Group(mode = SCIsolateMode.class,name = "TASK"),home = "/mysql-cluster",
        mark ="mysqld", description = "MySQL的SQL结点",start = "./support-files/mysql.server start",
        stop = "./support-files/mysql.server stop",excludes = {ManagementNode.class,NDataNode.class},order = 3)
public class SQLNode extends AbstractProcess<SdpHost531Impl> {
    @Override
    protected void initProcess() {
        // Every host receives the identical data directory; with no hosts assigned, the loop does
        // nothing.
        for (SdpHost531Impl impl : getHosts()) {
            impl.installSqlNode("/usr/sdp/v5.3.1/mysql-cluster/data");
        }
    }

    @Override
    public Integer getPort() {
        return 3306;
    }
}
