/*
 * Registers the YARN web proxy as a single-instance process that depends on TimelineServer and
 * belongs to the WEB group. Only the port and the log file location are defined here; no install
 * or reset logic is given.
 */
package com.galrotix.gsq.libraries.v530.yarn.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v530.SCIsolateMode;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.yarn.YARN;

/**
 * 功能描述：<br>
 * 服务代理进程
 */
@Process(
        master = YARN.class,
        handler = ProcessHandler.ALONE,
        mark = "WebAppProxyServer",
        groups = @Group(name = "WEB", mode = SCIsolateMode.class),
        home = "/hadoop",
        start = "./bin/yarn --daemon start proxyserver",
        stop = "./bin/yarn --daemon stop proxyserver",
        depends = TimelineServer.class,
        description = "YARN服务代理进程",
        max = 1,
        order = 4
)
public class ProxyServer extends AbstractProcess<SdpHost530Impl> {

    @Override
    public Integer getPort() {
        return 8092;
    }

    protected String getLogFilePath() {
        return this.getHome() + "/logs";
    }

    protected String getLogFileName(String hostname) {
        // For hostname "web1" this gives "hadoop-yarn-proxyserver-web1.log" under getHome() +
        // "/logs".
        return "hadoop-yarn-proxyserver-" + hostname + ".log";
    }
}
