/*
 * Installs the Doris manager on each assigned host and uninstalls it on reset, passing DB_USER,
 * DB_PASS and DB_HOST from the default branch of the config named manager.conf.
 */
package com.galrotix.gsq.libraries.v531.dorisManager.processes;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractProcess;

import com.galrotix.gsq.libraries.v531.SdpHost531Impl;

public class DManagerProcess extends AbstractProcess<SdpHost531Impl> {
    @Override
    protected void initProcess() {
        AbstractConfig config = getServe().getConfigByName("manager.conf");
        String username = config.getDefaultBranchContent().get("DB_USER");
        String pwd = config.getDefaultBranchContent().get("DB_PASS");
        String mysqlHost = config.getDefaultBranchContent().get("DB_HOST");
       // Hosts run in parallel with no set order, and an exception from any host's install
       // propagates out of initProcess.
       getHosts().parallelStream().forEach(host -> host.installDorisManager(username,pwd,mysqlHost));
    }

    @Override
    public Integer getPort() {
        return 8004;
    }

    @Override
    protected void reset() {
        // The values are read again here, so config edits made since install are the ones used.
        AbstractConfig config = getServe().getConfigByName("manager.conf");
        String username = config.getDefaultBranchContent().get("DB_USER");
        String pwd = config.getDefaultBranchContent().get("DB_PASS");
        String mysqlHost = config.getDefaultBranchContent().get("DB_HOST");
       getHosts().parallelStream().forEach(host -> host.uninstallDorisManager(username,pwd,mysqlHost));
    }
}
