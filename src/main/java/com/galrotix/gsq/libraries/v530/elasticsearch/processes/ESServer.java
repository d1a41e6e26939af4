/*
 * Declares the Elasticsearch process in the COMMON isolation group, run from /elasticsearch with
 * its start.sh and stop.sh scripts.
 */
package com.galrotix.gsq.libraries.v530.elasticsearch.processes;

import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Group;

import com.galrotix.gsq.libraries.v530.SCIsolateMode;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.elasticsearch.Elasticsearch;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@cn.gsq.sdp.core.annotation.Process(master = Elasticsearch.class, handler = ProcessHandler.SLAVE, mark = "Elasticsearch", groups = {
        @Group(mode = SCIsolateMode.class, name = "COMMON")
}, home = "/elasticsearch", description = "Elasticsearch进程", start = "./bin/start.sh", stop = "./bin/stop.sh", order = 1)
public class ESServer extends AbstractProcess<SdpHost530Impl> {
    @Override
    public Integer getPort() {
        // This is the same port that ElasticsearchYml appends to every host in the seed host list.
        return 9300;
    }
}
