/*
 * Installs the Doris backend on each host of this process, registers it with the first PaloFe
 * host, and applies the file-handle limit from be.conf. initProcess and reset both read query_port
 * from fe.conf plus heartbeat_service_port and storage_root_path from be.conf, so uninstall
 * receives the same arguments as install. getPort reports be_port instead.
 */
package com.galrotix.gsq.libraries.v531.doris.processes;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.doris.Doris;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@cn.gsq.sdp.core.annotation.Process(
        master = Doris.class,
        handler = ProcessHandler.SLAVE,
        groups = @Group(mode = SCIsolateMode.class, name = "HTAP"),
        mark = "PaloBe",
        home = "/doris/doris_be",
        start = "./bin/start_be.sh --daemon",
        stop = "./bin/stop_be.sh",
        depends = {PaloFe.class},
        description = "doris的paloBe进程",
        order = 2,
        min = 3)
public class PaloBe extends AbstractProcess<SdpHost531Impl> {

    @Override
    protected void initProcess() {
        // Requires the PaloFe process to have at least one host. All backends here are pointed at
        // the first host of that collection.
        AbstractHost paloFeFirst = CollUtil.getFirst(getServe().getProcessByName("PaloFe").getHosts());
        AbstractConfig feConf = getServe().getConfigByName("fe.conf");
        AbstractConfig beConf = getServe().getConfigByName("be.conf");
        String queryPort = feConf.getDefaultBranchContent().get("query_port");
        String servicePort = beConf.getDefaultBranchContent().get("heartbeat_service_port");
        String storagePath = beConf.getDefaultBranchContent().get("storage_root_path");
        // The ulimit value is read only during installation; reset reads no limit.
        String limitNum = beConf.getDefaultBranchContent().get("ulimit");

        for (SdpHost531Impl host : getHosts()) {
            // Each host passes its own hostname as the backend address. The FE host, FE query
            // port, heartbeat port and storage path are shared by all hosts.
            host.installPaloBe(paloFeFirst.getHostname(), queryPort, host.getHostname(), servicePort, storagePath);
            host.writeHandleOnLimits(limitNum);
        }
    }

    /**
     * 获取进程主节点端口
     *
     * @return 进程主要端口
     */
    @Override
    public Integer getPort() {
        // This default is used when be_port is missing. A present value must be numeric: "9060"
        // gives 9060, while an empty or non-numeric string makes Integer.parseInt throw.
        int port = 9060;
        AbstractConfig config = getServe().getConfigByName("be.conf");
        String bePort = config.getDefaultBranchContent().get("be_port");
        if (bePort != null) {
            port = Integer.parseInt(bePort);
        }
        return port;
    }

    /**
     * 重置环境：还原为原生安装版本
     */
    @Override
    protected void reset() {
        AbstractHost paloFeFirst = CollUtil.getFirst(getServe().getProcessByName("PaloFe").getHosts());
        AbstractConfig feConf = getServe().getConfigByName("fe.conf");
        AbstractConfig beConf = getServe().getConfigByName("be.conf");
        String queryPort = feConf.getDefaultBranchContent().get("query_port");
        String servicePort = beConf.getDefaultBranchContent().get("heartbeat_service_port");
        String storagePath = beConf.getDefaultBranchContent().get("storage_root_path");
        for (SdpHost531Impl host : getHosts()) {
            // Mirrors the install call, so each host's backend is removed with the same FE target,
            // ports and storage path it was set up with.
            host.uninstallPaloBe(paloFeFirst.getHostname(), queryPort, host.getHostname(), servicePort, storagePath);
        }
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/doris_be/log";
    }

    @Override
    protected String getLogFileName(String hostname) {
        return "be.INFO";
    }
}
