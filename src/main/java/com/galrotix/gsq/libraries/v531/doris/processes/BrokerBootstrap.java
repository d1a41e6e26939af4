/*
 * Installs the Doris file-system broker on each host of this process and points every broker at
 * the first host of the PaloFe process. Both initProcess and reset read query_port from fe.conf
 * and broker_ipc_port from apache_hdfs_broker.conf through the serve, so the uninstall call
 * receives the same arguments as the install call. getPort reads the same broker port.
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
        mark = "BrokerBootstrap",
        home = "/doris/fs_broker",
        start = "./bin/start_broker.sh --daemon",
        stop = "./bin/stop_broker.sh",
        description = "doris的broker进程",
        depends = {PaloBe.class},
        companions = {PaloBe.class},
        order = 3,
        min = 3)
public class BrokerBootstrap extends AbstractProcess<SdpHost531Impl> {

    @Override
    protected void initProcess() {
        // The PaloFe process must have at least one host. Every broker on this process is given
        // the first host in that collection as its target.
        AbstractHost paloFeFirst = CollUtil.getFirst(getServe().getProcessByName("PaloFe").getHosts());
        AbstractConfig feConf = getServe().getConfigByName("fe.conf");
        AbstractConfig fsConf = getServe().getConfigByName("apache_hdfs_broker.conf");
        // Values come from each config's default branch as strings and are passed on unparsed.
        String queryPort = feConf.getDefaultBranchContent().get("query_port");
        String brokerPort = fsConf.getDefaultBranchContent().get("broker_ipc_port");
        for (SdpHost531Impl host : getHosts()) {
            host.installFsBroker(paloFeFirst.getHostname(), queryPort, brokerPort);
        }
    }

    /**
     * 获取进程主节点端口
     *
     * @return 进程主要端口
     */
    @Override
    public Integer getPort() {
        // This default is used when broker_ipc_port is absent. A present value is parsed, so
        // "8000" yields 8000, while a non-numeric value such as "abc" makes Integer.parseInt throw
        // NumberFormatException.
        int port = 8000;
        AbstractConfig config = getServe().getConfigByName("apache_hdfs_broker.conf");
        String bkPort = config.getDefaultBranchContent().get("broker_ipc_port");
        if (bkPort != null) {
            port = Integer.parseInt(bkPort);
        }
        return port;
    }


    /**
     * 重置环境：还原为原生安装版本
     */
    @Override
    protected void reset() {
        // Recomputes the same FE host and ports as initProcess, so the uninstall call on each host
        // mirrors its install call.
        AbstractHost paloFeFirst = CollUtil.getFirst(getServe().getProcessByName("PaloFe").getHosts());
        AbstractConfig feConf = getServe().getConfigByName("fe.conf");
        AbstractConfig fsConf = getServe().getConfigByName("apache_hdfs_broker.conf");
        String queryPort = feConf.getDefaultBranchContent().get("query_port");
        String brokerPort = fsConf.getDefaultBranchContent().get("broker_ipc_port");
        for (SdpHost531Impl host : getHosts()) {
            host.uninstallFsBroker(paloFeFirst.getHostname(), queryPort, brokerPort);
        }
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/fs_broker/log" ;
    }

    @Override
    protected String getLogFileName(String hostname) {
        return "apache_hdfs_broker.log";
    }
}
