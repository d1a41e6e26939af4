/*
 * Declares the Flink service, which depends on YARN and runs in stand-alone mode, and creates its
 * LDAP user on hosts when the service is initialised.
 */
package com.galrotix.gsq.libraries.v531.flink;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;

import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.yarn.YARN;

@Serve(version = "1.17.2", type = ClassifyHandler.BIGDATA, handler = ServeHandler.STAND_ALONE_MODE,
        depends = YARN.class, labels = {"计算框架", "流式计算"}, pkg = "flink", all = true,
        description = "Flink 是一个分布式系统，需要有效分配和管理计算资源才能执行流应用程序", order = 8)
public class Flink extends AbstractServe {

    @Override
    protected void initServe(Blueprint.Serve serve) {
        // Every host known to the host manager gets the flink account with id 9012, not only hosts
        // running Flink processes; the cast requires each expected host to be an SdpHost531Impl.
        for (AbstractHost host : sdpManager.getHostManager().getHosts()) {
            SdpHost531Impl expectHostByName = (SdpHost531Impl) sdpManager.getExpectHostByName(host.getName());
            expectHostByName.createLDAPUser("flink", 9012);
        }
    }
}
