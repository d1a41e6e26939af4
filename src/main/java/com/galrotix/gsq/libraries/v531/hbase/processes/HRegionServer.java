/*
 * Describes the HBase region server daemon, which depends on HMaster, is marked dynamic and has a
 * minimum of 3 hosts. Besides the port and the log location, it overrides extend to prepare a
 * given host with the Kerberos client and an hbase LDAP account.
 */
package com.galrotix.gsq.libraries.v531.hbase.processes;

import cn.gsq.sdp.Resource;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.hbase.HBase;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Process(master = HBase.class, handler = ProcessHandler.SLAVE, mark = "HRegionServer",
        groups = @Group(mode = SCIsolateMode.class, name = "DATA"),
        home = "/hbase",
        start = "sudo ./bin/hbase-daemon.sh start regionserver",
        stop = "sudo ./bin/hbase-daemon.sh stop regionserver",
        dynamic = true, description = "HBase主机服务代理进程", order = 2, min = 3, depends = HMaster.class)
public class HRegionServer extends AbstractProcess<SdpHost531Impl> {

    @Override
    public Integer getPort() {
        return 16020;
    }

    @Override
    protected void extend(AbstractHost abstractHost) {
        // 为新主机配置kerberos环境并创建hbase的LDAP账户
        String kadmin = CollUtil.getFirst(sdpManager.getProcessByName("Kadmin").getHosts()).getName();
        SdpHost531Impl hostImpl = sdpManager.getExpectHostByName(abstractHost.getHostname());
        // 下载kerberos环境
        resourceDriver.download(new Resource(sdpManager.getVersion(), "kerberos", abstractHost.getHostname(), sdpManager.getHome() + "/kerberos"));
        // The kerberos resource is downloaded to the same host, under the manager's home, before
        // the client is installed there.
        hostImpl.installKerberosClient(kadmin);

        // The account value 9006 differs from the 9001 that HDFS passes for its hdfs account.
        hostImpl.createLDAPUser("hbase", 9006);
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // For host node2 this gives hbase-root-regionserver-node2.log.
        return "hbase-root-regionserver-" + hostname + ".log";
    }
}
