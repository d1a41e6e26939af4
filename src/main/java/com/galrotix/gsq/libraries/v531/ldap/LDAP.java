/*
 * Defines the LDAP service in stand-alone mode. After the normal install, it resolves the first
 * host's hostname to an IP address and publishes it as a `ldap_dns` event.
 */
package com.galrotix.gsq.libraries.v531.ldap;

import cn.gsq.common.config.GalaxySpringUtil;
import cn.gsq.common.config.event.GalaxyGeneralEvent;
import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.utils.ExtraIFace;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
@Serve(version = "2.5.5",
        labels = {"目录存储", "认证管理"},
        type = ClassifyHandler.BASICS, handler = ServeHandler.STAND_ALONE_MODE,
        description = "通过IP协议提供访问控制和维护分布式信息的目录信息", pkg = "ldap", order = 15)
public class LDAP extends AbstractServe {

    @Autowired
    ExtraIFace extraIFace;

    @Override
    public void install(final Blueprint.Serve blueprint) {
        // The base install must run first, so that `getHosts()` below returns the hosts it placed.
        super.install(blueprint);
        // Only the first host is used; it is assumed to be the single LDAP host (Slapd has `max =
        // 1`).
        final AbstractHost host = CollUtil.getFirst(getHosts());
        final String ip = extraIFace.realNameToIp(host.getHostname());
        GalaxySpringUtil.publishEvent(new GalaxyGeneralEvent("ldap_dns", ip));
    }
}
