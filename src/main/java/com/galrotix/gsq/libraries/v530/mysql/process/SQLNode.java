/*
 * Declares the MySQL SQL-node process, started and stopped through support-files/mysql.server,
 * with order 3; its excludes list names ManagementNode and NDataNode.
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
    mark = "mysqld",
    home = "/mysql-cluster",
    start = "./support-files/mysql.server start",
    stop = "./support-files/mysql.server stop",
    description = "Mysql的SQL结点",
    excludes = {
        ManagementNode.class,
        NDataNode.class
    },
    order = 3
)
public class SQLNode extends AbstractProcess<SdpHost530Impl> {
    @Override
    protected void initProcess() {
        // Every assigned host gets the SQL-node install on the shared cluster data directory.
        for(SdpHost530Impl impl : getHosts()){
            impl.installSqlNode("/usr/sdp/v5.3.0/mysql-cluster/data");
        }
    }

    @Override
    public Integer getPort() {
        // Port reported for this process; ManagementNode reports 1186, and NDataNode does not
        // override getPort.
        return 3306;
    }

}
