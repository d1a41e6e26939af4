/*
 * Declares the MySQL SQL node process, started and stopped through the bundled mysql.server
 * script. The excludes setting keeps it off hosts that run ManagementNode or NDataNode. It sets no
 * host count limits, prepares each host in initProcess, and reports port 3306.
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
        //与管理结点、数据结点分离部署
        groups = {@Group(mode = AllIsolateMode.class, name = "TASK"),
                @Group(mode = SCIsolateMode.class, name = "WORK"),
                @Group(mode = MetaIsolateMode.class, name = "META"),
                @Group(mode = ZCIsolateMode.class, name = "WEB")},
        mark = "mysqld",
        home = "/mysql-cluster",
        start = "./support-files/mysql.server start",
        stop = "./support-files/mysql.server stop",
        description = "MySQL的SQL结点", excludes = {ManagementNode.class, NDataNode.class}, order = 3)
public class SQLNode extends AbstractProcess<SdpHost532Impl> {

    @Override
    protected void initProcess() {
        // SQLNode 与 NDataNode 需进行分离部署
        for(SdpHost532Impl impl : getHosts()){
            // Each SQL host is prepared with the same data directory used by the management and
            // data nodes.
            impl.installSqlNode("/usr/sdp/v5.3.2/mysql-cluster/data");
        }
    }

    @Override
    public Integer getPort(){
        return 3306;
    }

}
