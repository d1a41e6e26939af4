/*
 * Runs the Doris manager process on port 8004, installing or uninstalling it on each assigned host
 * with the database user, password and host read from the default branch of manager.conf.
 */
package com.galrotix.gsq.libraries.v530.dorisManager.processes;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractProcess;

import com.galrotix.gsq.libraries.v530.SdpHost530Impl;

public class DManagerProcess extends AbstractProcess<SdpHost530Impl> {

    @Override
    public Integer getPort() {
        return 8004;
    }

    @Override
    protected void initProcess() {

        AbstractConfig managerConf = getServe().getConfigByName("manager.conf");
        String username = managerConf.getDefaultBranchContent().get("DB_USER");
        String pwd = managerConf.getDefaultBranchContent().get("DB_PASS");
        String mysqlHost = managerConf.getDefaultBranchContent().get("DB_HOST");

        // Hosts are handled concurrently with no set order; an exception from one host propagates
        // out of forEach.
        getHosts().parallelStream().forEach(host -> host.installDorisManager(username,pwd,mysqlHost));

    }

    @Override
    protected void reset() {
        AbstractConfig managerConf = getServe().getConfigByName("manager.conf");
        String username = managerConf.getDefaultBranchContent().get("DB_USER");
        String pwd = managerConf.getDefaultBranchContent().get("DB_PASS");
        String mysqlHost = managerConf.getDefaultBranchContent().get("DB_HOST");

        // Passes the same three settings that install used.
        getHosts().parallelStream().forEach(host -> host.uninstallDorisManager(username,pwd,mysqlHost));
    }
}
