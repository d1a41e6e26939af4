/*
 * Declares the single Kibana process, run from /kibana with its start and stop scripts in the WEB
 * group, limited to at most one host, and reports 5601 as its port.
 */
package com.galrotix.gsq.libraries.v530.kibana.processes;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;

import com.galrotix.gsq.libraries.v530.SCIsolateMode;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.kibana.Kibana;

import lombok.extern.slf4j.Slf4j;

@Process(master = Kibana.class, order = 1, mark = "Kibana", description = "kibana进程",
        handler = ProcessHandler.ALONE, home = "/kibana", start = "./bin/start.sh", stop = "./bin/stop.sh",
        groups = @Group(name = "WEB", mode = SCIsolateMode.class), max = 1)
@Slf4j
public class KibanaProcess extends AbstractProcess<SdpHost530Impl> {

    @Override
    public Integer getPort() {
        // The port is a fixed value, not read from kibana.yml.
        return 5601;
    }
}
