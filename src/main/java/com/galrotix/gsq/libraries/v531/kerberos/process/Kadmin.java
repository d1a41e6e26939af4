/*
 * Defines the Kerberos admin process, limited to one host in the WEB group and paired with
 * `Krb5kdc`. On setup, the single Kadmin host installs the Kerberos server, pointing at the first
 * Slapd host. Every other host in the cluster then installs a Kerberos client that points at the
 * Kadmin host's name. Reset reverses both steps in the same order.
 */
package com.galrotix.gsq.libraries.v531.kerberos.process;

import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.kerberos.Kerberos;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Process(master = Kerberos.class, handler = ProcessHandler.ALONE, groups = @Group(name = "WEB",mode = SCIsolateMode.class),
        mark = "Kadmin", home = "/kerberos",
        start = "./bin/kadmin-start.sh",
        stop = "./bin/kadmin-stop.sh",
        description = "Kadmin服务进程",
        companions = Krb5kdc.class, max = 1,
        order = 1)
public class Kadmin extends AbstractProcess<SdpHost531Impl> {

    @Override
    protected void initProcess() {
        // With `max = 1`, the first host is the only one. If there were none, `getFirst` would
        // return null and `getName` below would throw.
        SdpHost531Impl host = CollUtil.getFirst(this.getHosts());
        String slapd = CollUtil.getFirst(sdpManager.getProcessByName("Slapd").getHosts()).getName();
        host.installKerberos(slapd);
        // The loop covers every host the host manager knows, not just this process's hosts. Only
        // the Kadmin host itself is skipped, since it already has the server install.
        for (AbstractHost abstractHost : sdpManager.getHostManager().getHosts()){
            if (!host.getName().equals(abstractHost.getName())){
                SdpHost531Impl impl = (SdpHost531Impl) sdpManager.getExpectHostByName(abstractHost.getName());
                impl.installKerberosClient(host.getName());
            }
        }
    }

    @Override
    public Integer getPort() {
        return 749;
    }

    @Override
    protected void reset() {
        // Uses the same single host as setup; the server is removed before the clients on all
        // other hosts.
        SdpHost531Impl host = CollUtil.getFirst(this.getHosts());
        host.uninstallKerberos();
        for (AbstractHost abstractHost : sdpManager.getHostManager().getHosts()){
            if (!host.getName().equals(abstractHost.getName())) {
                SdpHost531Impl impl = (SdpHost531Impl) sdpManager.getExpectHostByName(abstractHost.getName());
                impl.uninstallKerberosClient();
            }
        }
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        return "kadmind.log";
    }
}
