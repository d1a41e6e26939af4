/*
 * Defines the Kerberos KDC process, limited to one host in the WEB group. It depends on `Kadmin`
 * and runs beside it, so the server install done by `Kadmin` also covers it. It only supplies a
 * port and log location, with no setup or reset of its own.
 */
package com.galrotix.gsq.libraries.v531.kerberos.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.kerberos.Kerberos;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Process(master = Kerberos.class, handler = ProcessHandler.ALONE, groups = @Group(name = "WEB",mode = SCIsolateMode.class),
        mark = "Krb5kdc", home = "/kerberos",
        start = "./bin/krb5kdc-start.sh",
        stop = "./bin/krb5kdc-stop.sh",
        description = "Krb5kdc服务进程",
        depends = Kadmin.class,
        companions = Kadmin.class, max = 1,
        order = 2)
public class Krb5kdc extends AbstractProcess<SdpHost531Impl> {

    @Override
    public Integer getPort() {
        // Port 88 is the standard Kerberos KDC port.
        return 88;
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        return "krb5kdc.log";
    }
}
