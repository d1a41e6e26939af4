/*
 * Defines the Presto worker process, which needs at least two instances (min = 2) and is marked
 * dynamic. Hosts assigned at setup get Presto through initProcess and lose it through reset.
 * extend prepares one extra host completely: it adds Kerberos and the presto LDAP account before
 * Presto itself, which initProcess does not do.
 */
package com.galrotix.gsq.libraries.v531.prestosql.process;

import cn.gsq.sdp.Resource;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.prestosql.PrestoSQL;

import lombok.extern.slf4j.Slf4j;

@Process(master = PrestoSQL.class, handler = ProcessHandler.SLAVE, groups = @Group(mode = SCIsolateMode.class, name = "OLAP"), mark = "PrestoServer", home = "/presto", start = "./bin/launcher start", stop = "./bin/launcher stop", dynamic = true, description = "Presto服务的从进程", excludes = PrestoServerMaster.class, order = 1, min = 2)
@Slf4j
public class PrestoServerWorker extends AbstractProcess<SdpHost531Impl> {
    @Override
    protected void initProcess() {
        for (SdpHost531Impl impl : getHosts()) {
            impl.installPresto();
        }
    }

    @Override
    protected void reset() {
        for (SdpHost531Impl impl : getHosts()) {
            impl.uninstallPresto();
        }
    }

    @Override
    public Integer getPort() {
        return 8145;
    }

    @Override
    protected void extend(AbstractHost host) {
        // The steps run in this order: fetch the kerberos resource into the manager home plus
        // /kerberos on that host, install the Kerberos client against the first Kadmin host, and
        // create the presto LDAP user with 9005. Presto is installed only after all of these.
        AbstractProcess<AbstractHost> kadminProcess = sdpManager.getProcessByName("Kadmin");
        String kadmin = CollUtil.getFirst(kadminProcess.getHosts()).getName();
        // The cast throws ClassCastException if the registered host is not an SdpHost531Impl.
        SdpHost531Impl hostImpl = (SdpHost531Impl) sdpManager.getExpectHostByName(host.getHostname());

        resourceDriver.download(new Resource(sdpManager.getVersion(), "kerberos", host.getHostname(), sdpManager.getHome() + "/kerberos"));
        hostImpl.installKerberosClient(kadmin);
        hostImpl.createLDAPUser("presto", 9005);

        hostImpl.installPresto();
    }

    @Override
    protected Integer getTimes() {
        return 80;
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/var/log";
    }

    @Override
    protected String getLogFileName(String hostname) {
        return "server.log";
    }
}
