/*
 * Installs and removes the Doris BE process on the HTAP hosts, and reports its port; it is ordered
 * after PaloFe, on which it depends. Install passes each host the first PaloFe hostname and the FE
 * query_port. It also passes the host's own hostname with the heartbeat_service_port and
 * storage_root_path from be.conf. It then writes the ulimit value into that host's open-file
 * limits. Removal sends the same values except ulimit.
 */
package com.galrotix.gsq.libraries.v530.doris.processes;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v530.SCIsolateMode;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.doris.Doris;

import lombok.extern.slf4j.Slf4j;

/**
 * @description doris的paloBe进程
 */
@SuppressWarnings("unchecked")
@Process(
        master = Doris.class, handler = ProcessHandler.SLAVE,
        groups = {@Group(mode = SCIsolateMode.class, name = "HTAP")},
        mark = "PaloBe", home = "/doris/doris_be", start = "./bin/start_be.sh --daemon",
        stop = "./bin/stop_be.sh", depends = PaloFe.class, description = "doris的paloBe进程",
        order = 2, min = 3)
@Slf4j
public class PaloBe extends AbstractProcess<SdpHost530Impl> {

    protected void initProcess() {
        // Needs at least one PaloFe host; otherwise getFirst yields null and getHostname throws.
        AbstractHost paloFeFirst = CollUtil.getFirst(getServe().getProcessByName("PaloFe").getHosts());
        AbstractConfig feConf = getServe().getConfigByName("fe.conf");
        AbstractConfig beConf = getServe().getConfigByName("be.conf");
        String queryPort = feConf.getDefaultBranchContent().get("query_port");
        String servicePort = beConf.getDefaultBranchContent().get("heartbeat_service_port");
        String storagePath = beConf.getDefaultBranchContent().get("storage_root_path");
        // Read once and applied to every BE host; a missing key passes null to
        // writeHandleOnLimits.
        String limitNum = beConf.getDefaultBranchContent().get("ulimit");
        for (SdpHost530Impl host : getHosts()) {
            host.installPaloBe(paloFeFirst.getHostname(), queryPort, host.getHostname(), servicePort, storagePath);
            // 为palobe子节点进程的主机添加最大打开文件数选项
            host.writeHandleOnLimits(limitNum);
        }
    }

    @Override
    public Integer getPort() {
        // 9060 is kept only when be_port is absent, so the reported port follows be_port rather
        // than heartbeat_service_port; non-numeric text throws NumberFormatException.
        int port = 9060;
        AbstractConfig config = getServe().getConfigByName("be.conf");
        String bePort = config.getDefaultBranchContent().get("be_port");
        if (bePort != null) {
            port = Integer.parseInt(bePort);
        }
        return port;
    }

    protected void reset() {
        AbstractHost paloFeFirst = CollUtil.getFirst(getServe().getProcessByName("PaloFe").getHosts());
        AbstractConfig feConf = getServe().getConfigByName("fe.conf");
        AbstractConfig beConf = getServe().getConfigByName("be.conf");
        String queryPort = feConf.getDefaultBranchContent().get("query_port");
        String servicePort = beConf.getDefaultBranchContent().get("heartbeat_service_port");
        String storagePath = beConf.getDefaultBranchContent().get("storage_root_path");
        // Each host passes its own hostname, matching the values it received at install.
        for (SdpHost530Impl host : getHosts()) {
            host.uninstallPaloBe(paloFeFirst.getHostname(), queryPort, host.getHostname(), servicePort, storagePath);
        }
    }

    protected String getLogFilePath() {
        return getHome() + "/doris_be/log";
    }

    protected String getLogFileName(String hostname) {
        return "be.INFO";
    }
}
