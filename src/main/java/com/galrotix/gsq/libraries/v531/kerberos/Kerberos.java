/*
 * Registers the Kerberos service on all hosts, depending on LDAP. The class body is empty, so all
 * behaviour comes from `AbstractServe` and the annotation.
 */
package com.galrotix.gsq.libraries.v531.kerberos;

import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;

import com.galrotix.gsq.libraries.v531.ldap.LDAP;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Serve(version = "1.19.1", all = true, labels = {"认证管理", "协议"},
        type = ClassifyHandler.BASICS, handler = ServeHandler.FRAGMENT_ALONE_MODE, depends = LDAP.class,
        description = "计算机网络安全认证协议", pkg = "kerberos", order = 16)
public class Kerberos extends AbstractServe {

}
