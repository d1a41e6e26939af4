/*
 * Declares the MySQL Cluster data process in the DATA group. It depends on the management process,
 * needs at least two hosts and is ordered second. Initialization runs the data-node install on
 * each of its hosts.
 */
package com.galrotix.gsq.libraries.v531.mysql.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.mysql.MySQL;

@Process(master = MySQL.class, handler = ProcessHandler.MASTER, groups = @Group(mode = SCIsolateMode.class,name = "DATA"), home = "/mysql-cluster",
        mark ="ndbd", description = "MySQL数据结点",start = "./bin/ndbd --defaults-file=/usr/sdp/v5.3.1/mysql-cluster/conf/my.cnf",
        stop = "",depends = ManagementNode.class, min = 2, order = 2)
public class NDataNode extends AbstractProcess<SdpHost531Impl> {
    @Override
    protected void initProcess() {
        // The same data directory goes to every host. Unlike the management and SQL processes,
        // this class does not override getPort.
        for (SdpHost531Impl impl : getHosts()) {
            impl.installNDB("/usr/sdp/v5.3.1/mysql-cluster/data");
        }
    }
}
