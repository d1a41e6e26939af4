/*
 * Declares the HBase region server as a SLAVE-handled process that needs at least three instances,
 * can be added dynamically, depends on HMaster and has order 2. Its group name differs by isolate
 * mode: DATA for the all and SC modes, CORE for the meta mode, and COMMON for the ZC mode. The
 * extend hook prepares each newly added host in a fixed sequence: create the hbase machine user,
 * install kerby, then write a keytab. The log overrides mirror the master's layout under the
 * home's logs directory.
 */
package com.galrotix.gsq.libraries.v532.hbase.processes;

import cn.gsq.sdp.RunLogLevel;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.utils.HostUtil;
import com.galrotix.gsq.libraries.v532.AllIsolateMode;
import com.galrotix.gsq.libraries.v532.MetaIsolateMode;
import com.galrotix.gsq.libraries.v532.SCIsolateMode;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.SdpKerbyIFace;
import com.galrotix.gsq.libraries.v532.ZCIsolateMode;
import com.galrotix.gsq.libraries.v532.hbase.HBase;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
@Process(
        master = HBase.class,
        mark = "HRegionServer",
        home = "/hbase",

        handler = ProcessHandler.SLAVE,
        start = "sudo ./bin/hbase-daemon.sh start regionserver",
        stop = "sudo ./bin/hbase-daemon.sh stop regionserver",

        description = "HBase主机服务代理进程",
        min = 3,
        order = 2,
        dynamic = true,
        depends = HMaster.class,
        groups = {
                @Group(
                        mode = AllIsolateMode.class,
                        name = "DATA"
                ),
                @Group(
                        mode = SCIsolateMode.class,
                        name = "DATA"
                ),
                @Group(
                        mode = MetaIsolateMode.class,
                        name = "CORE"
                ),
                @Group(
                        mode = ZCIsolateMode.class,
                        name = "COMMON"
                )
        }
)
public class HRegionServer extends AbstractProcess<SdpHost532Impl> {
    // Injected by Spring; extend uses it to create the hbase machine user for each added host.
    @Autowired
    SdpKerbyIFace extraIFace;

    @Override
    public Integer getPort() {
        return 16020;
    }

    // Runs once for each host this process is extended onto, so every new region server host gets
    // its own user and keytab.
    @Override
    protected void extend(AbstractHost abstractHost) {

        logDriver.log(RunLogLevel.INFO, "创建机器用户hbase...");
        extraIFace.createMachineUser("hbase", abstractHost.getHostname());

        // Looks the host up again by hostname to get the version-specific SdpHost532Impl, which
        // has installKerby and createKeytab; a host of another type would fail this cast.
        SdpHost532Impl hostImpl = (SdpHost532Impl) sdpManager.getExpectHostByName(abstractHost.getHostname());

        logDriver.log(RunLogLevel.INFO, "安装kerby...");
        hostImpl.installKerby();

        // The first argument is the hostname of the machine running this code, from HostUtil,
        // while the third is the target host, so both machines are named in the call.
        hostImpl.createKeytab(HostUtil.getHostname(), "hbase", abstractHost.getHostname(), "9006");

    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // For hostname "node2" this gives "hbase-root-regionserver-node2.log".
        return "hbase-root-regionserver-" + hostname + ".log";
    }
}
