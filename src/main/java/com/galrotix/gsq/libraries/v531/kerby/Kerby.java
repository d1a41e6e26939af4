/*
 * Once the Kerberos serve is in place, this callback prepares every registered host for clients.
 * It moves krb5.conf into /etc/, links the kinit, kdestroy and klist binaries into /usr/local/bin,
 * and then creates a keytab for that host.
 */
package com.galrotix.gsq.libraries.v531.kerby;

import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;

import com.galrotix.gsq.libraries.utils.HostUtil;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;

import lombok.extern.slf4j.Slf4j;

/**
 * <p>
 * 计算机网络安全认证协议
 * </p>
 *
 **/
@Serve(
        version = "2.0.3",
        type = ClassifyHandler.BASICS,
        handler = ServeHandler.STAND_ALONE_MODE,
        labels = {"认证管理", "协议"},
        pkg = "kerby",
        all = true,
        description = "计算机网络安全认证协议",
        order = 16)
@Slf4j
public class Kerby extends AbstractServe {
    @Override
    protected void callbackServe() {
        for (AbstractHost host : sdpManager.getHostManager().getHosts()) {
            // The host is fetched again by name and cast, so the manager must return an
            // SdpHost531Impl, or the loop stops with a ClassCastException.
            SdpHost531Impl sdpHost = (SdpHost531Impl) sdpManager.getExpectHostByName(host.getHostname());
            // Every path is built from the manager's home directory, so each host gets the same
            // source locations.
            String confPath = sdpManager.getHome() + "/kerby/conf/";
            String kinitPath = sdpManager.getHome() + "/kerby/bin/kinit";
            String kdestroyPath = sdpManager.getHome() + "/kerby/bin/kdestroy";
            String klistPath = sdpManager.getHome() + "/kerby/bin/klist";
            sdpHost.moveFile(confPath + "krb5.conf", "/etc/");
            sdpHost.softLink(kinitPath, "/usr/local/bin");
            sdpHost.softLink(kdestroyPath, "/usr/local/bin");
            sdpHost.softLink(klistPath, "/usr/local/bin");
            // The keytab principal is fixed, and the host being visited is passed as the third
            // argument.
            sdpHost.createKeytab(HostUtil.getHostname(), "kadmin/CORP.EXAMPLE", host.getHostname(), "");
        }
    }
}
