/*
 * Declares the single RangerAdmin process of Ranger, placed in the WEB group under every isolate
 * mode and started and stopped through the ews admin script. It hands install and uninstall to its
 * host; because max is 1, each method takes the first host as the only one.
 */
package com.galrotix.gsq.libraries.v532.ranger.process;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v532.AllIsolateMode;
import com.galrotix.gsq.libraries.v532.MetaIsolateMode;
import com.galrotix.gsq.libraries.v532.SCIsolateMode;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.ZCIsolateMode;
import com.galrotix.gsq.libraries.v532.ranger.Ranger;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * Ranger 进程配置类
 */
@Slf4j
@Process(
        master = Ranger.class,
        handler = ProcessHandler.ALONE,
        groups = {
                @Group(mode = AllIsolateMode.class, name = "WEB"),
                @Group(mode = SCIsolateMode.class, name = "WEB"),
                @Group(mode = MetaIsolateMode.class, name = "WEB"),
                @Group(mode = ZCIsolateMode.class, name = "WEB")
        },
        mark = "EmbeddedServer",
        home = "/ranger",
        start = "./ews/ranger-admin-services.sh start",
        stop = "./ews/ranger-admin-services.sh stop",
        description = "Hadoop生态组件权限管理进程",
        max = 1,
        order = 1
)
public class RangerAdmin extends AbstractProcess<SdpHost532Impl> {


    @Override
    protected void initProcess() {
        SdpHost532Impl host = CollUtil.getFirst(getHosts());
        host.installRangerAdmin();
    }

    @Override
    public Integer getPort() {
        return 6080;
    }

    @Override
    protected void reset() {
        SdpHost532Impl host = CollUtil.getFirst(getHosts());
        // Takes db_host, which is host:port as written by InstallProperties, and db_root_password
        // from the default branch of install.properties. It hands both to the host's uninstall
        // step.
        Map<String,String> map= getServe().getConfigByName("install.properties").getDefaultBranchContent();
        String dbHost= map.get("db_host");
        String pwd=map.get("db_root_password");
        host.uninstallRangerAdmin(dbHost,pwd);
    }

    @Override
    protected Integer getTimes() {
        // Retry count used by the base process class; 80 here.
        return 80;
    }

    @Override
    protected String getLogFilePath() {
        return getHome();
    }

    @Override
    protected String getLogFileName(String hostname) {
        // The hostname is ignored: every host's log is home plus logfile, that is /ranger/logfile.
        return "logfile";
    }
}
