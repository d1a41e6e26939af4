/*
 * Declares the HBase master process, run from /hbase via hbase-daemon.sh in the MASTER isolation
 * group, with exactly two instances because min and max are both 2. It reports RPC port 16000 and
 * points log lookups at the master log under the home's logs directory.
 */
package com.galrotix.gsq.libraries.v530.hbase.processes;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.v530.SCIsolateMode;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.hbase.HBase;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@cn.gsq.sdp.core.annotation.Process(master = HBase.class, handler = ProcessHandler.MASTER, mark = "HMaster", groups = {
        @Group(mode = SCIsolateMode.class, name = "MASTER")
}, home = "/hbase", description = "HBase服务主进程", start = "./bin/hbase-daemon.sh start master", stop = "./bin/hbase-daemon.sh stop master", order = 1, max = 2, min = 2)
public class HMaster extends AbstractProcess<SdpHost530Impl> {

    @Override
    public Integer getPort() {
        return 16000;
    }

    @Override
    protected void reset() {
        // reset acts only through the first host of the process. With no hosts, getFirst yields
        // null and the following call throws.
        SdpHost530Impl host = CollUtil.getFirst(getHosts());
        host.uninstallHMaster();
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // Host node1 gives hbase-root-master-node1.log, looked up inside getHome() + "/logs".
        return "hbase-root-master-" + hostname + ".log";
    }

}
