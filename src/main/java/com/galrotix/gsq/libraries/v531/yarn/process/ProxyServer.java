/*
 * Describes the YARN web proxy process, which is limited to one host by max = 1. It defines the
 * port the process reports and where its daemon log file is found on a host.
 */
package com.galrotix.gsq.libraries.v531.yarn.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.yarn.YARN;

/**
 * ClassName: ProxyServer
 **/
@Process(
        master = YARN.class,
        handler = ProcessHandler.ALONE,
        groups = {@Group(mode = SCIsolateMode.class, name = "WEB")},
        mark = "WebAppProxyServer",
        home = "/hadoop",
        start = "./bin/yarn --daemon start proxyserver",
        stop = "./bin/yarn --daemon stop proxyserver",
        description = "YARN服务代理进程",
        depends = {TimelineServer.class},
        order = 4,
        max = 1
)
public class ProxyServer extends AbstractProcess<SdpHost531Impl> {

    @Override
    public Integer getPort() {
        // This is the same port 8092 that YarnSiteXml writes into yarn.web-proxy.address.
        return 8092;
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // For host n1 this gives hadoop-yarn-proxyserver-n1.log, read from the logs folder under
        // the process home.
        return "hadoop-yarn-proxyserver-" + hostname + ".log";
    }
}
