/*
 * Defines the LDAP server process, limited to one host in the WEB group. Setup and reset call the
 * LDAP install or uninstall on that one host. Other processes (`Broker`, `Kadmin`) take this
 * process's first host as the LDAP server name.
 */
package com.galrotix.gsq.libraries.v531.ldap.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.ldap.LDAP;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Process(master = LDAP.class, groups = @Group(name = "WEB",mode = SCIsolateMode.class),
        handler = ProcessHandler.ALONE, mark = "LDAP", home = "/ldap",
        start = "./bin/startup.sh",
        stop = "./bin/stop.sh",
        description = "ldap服务端应用进程", order = 1, max = 1)
public class Slapd extends AbstractProcess<SdpHost531Impl> {
    @Override
    protected void initProcess() {
        // With `max = 1`, the first host is the only one this process runs on.
        final SdpHost531Impl impl = CollUtil.getFirst(this.getHosts());
        impl.installLdap();
    }

    @Override
    public Integer getPort() {
        // Port 389 is the standard plain LDAP port.
        return 389;
    }

    @Override
    protected void reset() {
        final SdpHost531Impl impl = CollUtil.getFirst(this.getHosts());
        impl.uninstallLdap();
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(final String hostname) {
        return "ldap.log";
    }
}
