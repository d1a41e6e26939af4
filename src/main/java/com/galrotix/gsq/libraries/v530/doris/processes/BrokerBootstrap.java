/*
 * Installs and removes the Doris broker process on the HTAP hosts, and reports its port. Install
 * and removal both read the first PaloFe host, the FE query_port and the broker_ipc_port, and pass
 * these to each broker host. PaloFe must therefore already have hosts, and both configs must be
 * registered. The annotation puts it third in order, after PaloBe, on which it depends.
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
 * @description doris的broker进程
 */
@SuppressWarnings("unchecked")
@Process(
        master = Doris.class, handler = ProcessHandler.SLAVE,
        groups = {@Group(mode = SCIsolateMode.class, name = "HTAP")},
        mark = "BrokerBootstrap", home = "/doris/fs_broker", start = "./bin/start_broker.sh --daemon",
        stop = "./bin/stop_broker.sh", description = "doris的broker进程",
        depends = PaloBe.class, companions = PaloBe.class, order = 3, min = 3)
@Slf4j
public class BrokerBootstrap extends AbstractProcess<SdpHost530Impl> {

    protected void initProcess() {
        // CollUtil.getFirst returns null when PaloFe has no hosts, so the getHostname call below
        // needs at least one PaloFe host.
        AbstractHost paloFeFirst = CollUtil.getFirst(getServe().getProcessByName("PaloFe").getHosts());
        AbstractConfig feConf = getServe().getConfigByName("fe.conf");
        AbstractConfig fsConf = getServe().getConfigByName("apache_hdfs_broker.conf");
        String queryPort = feConf.getDefaultBranchContent().get("query_port");
        String brokerPort = fsConf.getDefaultBranchContent().get("broker_ipc_port");
        // Every broker host points at the same first FE host, not at a host of its own.
        for (SdpHost530Impl host : getHosts()) {
            host.installFsBroker(paloFeFirst.getHostname(), queryPort, brokerPort);
        }
    }

    @Override
    public Integer getPort() {
        // The fallback 8000 is used only when broker_ipc_port is absent; a non-numeric value makes
        // parseInt throw NumberFormatException.
        int port = 8000;
        AbstractConfig config = getServe().getConfigByName("apache_hdfs_broker.conf");
        String bkPort = config.getDefaultBranchContent().get("broker_ipc_port");
        if (bkPort != null) {
            port = Integer.parseInt(bkPort);
        }
        return port;
    }

    // Mirrors initProcess, calling uninstallFsBroker on each host with the same three values.
    protected void reset() {
        AbstractHost paloFeFirst = CollUtil.getFirst(getServe().getProcessByName("PaloFe").getHosts());
        AbstractConfig feConf = getServe().getConfigByName("fe.conf");
        AbstractConfig fsConf = getServe().getConfigByName("apache_hdfs_broker.conf");
        String queryPort = feConf.getDefaultBranchContent().get("query_port");
        String brokerPort = fsConf.getDefaultBranchContent().get("broker_ipc_port");
        for (SdpHost530Impl host : getHosts()) {
            host.uninstallFsBroker(paloFeFirst.getHostname(), queryPort, brokerPort);
        }
    }

    protected String getLogFilePath() {
        return getHome() + "/fs_broker/log";
    }

    protected String getLogFileName(String hostname) {
        return "apache_hdfs_broker.log";
    }
}
