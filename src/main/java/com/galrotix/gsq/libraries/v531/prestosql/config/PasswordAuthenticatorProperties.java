/*
 * Writes the LDAP password-authenticator settings and sends them only to the coordinator host. The
 * master host is read from the serve blueprint. The LDAP server host comes from the Slapd process
 * in sdpManager, so Slapd must already be registered there with at least one host.
 */
package com.galrotix.gsq.libraries.v531.prestosql.config;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.annotation.Config;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.prestosql.PrestoSQL;

import java.util.List;
import java.util.Map;

@Config(master = PrestoSQL.class, type = "cfg", path = "/presto/etc/password-authenticator.properties", description = "Ldap认证配置文件", show = false, order = 4)
public class PasswordAuthenticatorProperties extends AbstractConfig {

    @Override
    protected List<BranchModel> initContents(Map<String, Map<String, String>> branches, Blueprint.Serve serve) {
        Map<String, String> config = branches.get("default");

        Blueprint.Process masterProcess = serve.getProcessByName("PrestoServerMaster");

        final String hostname = CollUtil.getFirst(masterProcess.getHostnames());

        AbstractProcess<AbstractHost> slapd = sdpManager.getProcessByName("Slapd");
        String slapdHost = CollUtil.getFirst(slapd.getHosts()).getName();

        config.put("ldap.url", "ldap://" + slapdHost + ":389");

        return CollUtil.newLinkedList(
                new BranchModel("default", CollUtil.newHashSet(hostname), config
                )
        );
    }
}
