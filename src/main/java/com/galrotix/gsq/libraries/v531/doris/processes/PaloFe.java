/*
 * Sets up the Doris frontend cluster. The first host in the list becomes the metadata leader; it
 * is installed and started alone and must come up before the other hosts are installed against it
 * in parallel. All values come from fe.conf (edit_log_port, query_port, meta_dir). reset reuses
 * them with the same first host, and getPort reports edit_log_port.
 */
package com.galrotix.gsq.libraries.v531.doris.processes;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.hutool.core.thread.ThreadUtil;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.doris.Doris;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@cn.gsq.sdp.core.annotation.Process(
        master = Doris.class,
        handler = ProcessHandler.SLAVE,
        groups = @Group(mode = SCIsolateMode.class, name = "COMMON"),
        mark = "PaloFe",
        home = "/doris/doris_fe",
        start = "./bin/start_fe.sh --daemon",
        stop = "./bin/stop_fe.sh",
        description = "doris的paloFe进程",
        order = 1,
        min = 3)
public class PaloFe extends AbstractProcess<SdpHost531Impl> {

    @Override
    protected void initProcess() {
        /*
         * 选择第一个节点作为元数据主节点
         */
        SdpHost531Impl paloFeFirst = getHosts().get(0);
        AbstractConfig feConf = getServe().getConfigByName("fe.conf");
        String editPort = feConf.getDefaultBranchContent().get("edit_log_port");
        String queryPort = feConf.getDefaultBranchContent().get("query_port");
        String metaPath = feConf.getDefaultBranchContent().get("meta_dir");
        // The leader passes its own hostname twice, as the helper address and as its own address.
        // Followers later pass the leader as the helper and themselves as the second hostname.
        paloFeFirst.installPaloFe(paloFeFirst.getHostname(), editPort, queryPort, paloFeFirst.getHostname(), metaPath);
        paloFeFirst.startProcess(this);
        // Blocks for up to about five minutes until the leader is active. The other hosts are not
        // touched before this returns, because they are installed with the leader as their helper.
        explore(paloFeFirst, this);
        // 其余节点并行安装，并逐个等待进程启动
        getHosts().parallelStream().forEach(host -> {
            if (!host.equals(paloFeFirst)) {
                host.installPaloFe(paloFeFirst.getHostname(), editPort, queryPort, host.getHostname(), metaPath);
                host.startProcess(this);
                explore(host, this);
            }
        });
    }

    /**
     * 获取进程主节点端口
     *
     * @return 进程主要端口
     */
    @Override
    public Integer getPort() {
        // This default is used when edit_log_port is absent. "9010" parses to 9010, while a
        // non-numeric string throws NumberFormatException.
        int port = 9010;
        AbstractConfig config = getServe().getConfigByName("fe.conf");
        String fePort = config.getDefaultBranchContent().get("edit_log_port");
        if (fePort != null) {
            port = Integer.parseInt(fePort);
        }
        return port;
    }

    /**
     * 重置环境：还原为原生安装版本
     */
    @Override
    protected void reset() {
        // Picks index 0 as initProcess does, so each host is uninstalled with the same helper
        // hostname it was installed with, as long as the host list order is unchanged. An empty
        // host list throws here.
        SdpHost531Impl paloFeFirst = getHosts().get(0);
        AbstractConfig feConf = getServe().getConfigByName("fe.conf");
        String editPort = feConf.getDefaultBranchContent().get("edit_log_port");
        String queryPort = feConf.getDefaultBranchContent().get("query_port");
        String metaPath = feConf.getDefaultBranchContent().get("meta_dir");
        for (SdpHost531Impl host : getHosts()) {
            host.uninstallPaloFe(paloFeFirst.getHostname(), editPort, queryPort, host.getHostname(), metaPath);
        }
    }

    /**
     * 探测主机进程的存在
     *
     * @param host    主机
     * @param process 进程
     */
    private void explore(AbstractHost host, AbstractProcess<SdpHost531Impl> process) {
        // The loop sleeps before each check, so even an already active process costs 30 seconds.
        // Ten failed checks, about 300 seconds in total, end in the exception below.
        for (int i = 0; i < 10; i++) {
            ThreadUtil.safeSleep(30000L);
            if (host.isProcessActive(process)) {
                return;
            }
        }
        throw new RuntimeException("paloFe在" + host.getName() + "主机中启动失败!");
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/doris_fe/log";
    }

    @Override
    protected String getLogFileName(String hostname) {
        return "fe.log";
    }
}
