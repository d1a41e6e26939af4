/*
 * Installs and removes the Doris FE process on the COMMON hosts, and reports its port; it comes
 * first in order. The host at index 0 is special. It is installed and started alone, and it must
 * report active before the rest are installed. Each later host is given the first host's hostname
 * as well as its own. Removal passes the same first hostname to every host, including the first.
 */
package com.galrotix.gsq.libraries.v530.doris.processes;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.thread.ThreadUtil;

import com.galrotix.gsq.libraries.v530.SCIsolateMode;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.doris.Doris;

import lombok.extern.slf4j.Slf4j;

/**
 * @description doris服务组件的paloFe服务
 */
@SuppressWarnings("unchecked")
@Process(master = Doris.class,handler = ProcessHandler.SLAVE,
        groups = {@Group(mode = SCIsolateMode.class,name = "COMMON")},
        mark = "PaloFe", home = "/doris/doris_fe", start = "./bin/start_fe.sh --daemon",
        stop = "./bin/stop_fe.sh", description = "doris的paloFe进程",
        order = 1, min = 3)
@Slf4j
public class PaloFe extends AbstractProcess<SdpHost530Impl> {

    protected void initProcess() {
        // getHosts() must be non-empty, or get(0) throws IndexOutOfBoundsException.
        SdpHost530Impl paloFeFirst = getHosts().get(0);
        AbstractConfig feConf = getServe().getConfigByName("fe.conf");

        String editPort = feConf.getDefaultBranchContent().get("edit_log_port");
        String queryPort = feConf.getDefaultBranchContent().get("query_port");
        String metaPath = feConf.getDefaultBranchContent().get("meta_dir");
        paloFeFirst.installPaloFe(paloFeFirst.getHostname(), editPort,
                queryPort, paloFeFirst.getHostname(), metaPath);
        // The later hosts are installed only after this start is confirmed, because explore throws
        // if the first FE never becomes active.
        paloFeFirst.startProcess(this);
        // 探测启动成功
        explore(paloFeFirst, this);

        // The remaining hosts run in parallel, each blocking its thread inside explore. An
        // exception from any host is rethrown by forEach; the equals check skips the first host.
        getHosts().parallelStream().forEach((host) -> {
            if (!host.equals(paloFeFirst)) {
                host.installPaloFe(paloFeFirst.getHostname(), editPort,
                        queryPort, host.getHostname(), metaPath);
                // 探测启动成功，最长5分钟增长保护
                host.startProcess(this);
                explore(host, this);
            }
        });
    }

    @Override
    public Integer getPort() {
        // 9010 is used only when edit_log_port is absent, so the reported port is the edit log
        // port, not query_port.
        int port = 9010;
        AbstractConfig config = getServe().getConfigByName("fe.conf");
        String fePort = config.getDefaultBranchContent().get("edit_log_port");
        if (fePort != null) {
            port = Integer.parseInt(fePort);
        }
        return port;
    }

    protected void reset() {
        SdpHost530Impl paloFeFirst = getHosts().get(0);
        AbstractConfig feConf = getServe().getConfigByName("fe.conf");
        String editPort = feConf.getDefaultBranchContent().get("edit_log_port");
        String queryPort = feConf.getDefaultBranchContent().get("query_port");
        String metaPath = feConf.getDefaultBranchContent().get("meta_dir");
        for (SdpHost530Impl host : getHosts()) {
            host.uninstallPaloFe(paloFeFirst.getHostname(), editPort, queryPort,
                    host.getHostname(), metaPath);
        }
    }

    // Polls ten times and sleeps 30000 ms before each check, so success is seen after 30 s at the
    // earliest. Failure comes after 10 × 30 s = 300 s and names the host.
    private void explore(AbstractHost host, AbstractProcess<SdpHost530Impl> process) {
        for (int i = 0; i < 10; i++) {
            ThreadUtil.safeSleep(30000L);
            if (host.isProcessActive(process)) {
                return;
            }
        }
        throw new RuntimeException("paloFe在" + host.getName() + "主机中启动失败!");
    }

    protected String getLogFilePath() {
        return getHome() + "/doris_fe/log";
    }

    protected String getLogFileName(String hostname) {
        return "fe.log";
    }

}
