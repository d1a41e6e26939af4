/*
 * Declares the JanusGraph server process listening on port 8182, with no other process behaviour
 * overridden.
 */
package com.galrotix.gsq.libraries.v530.janusgraph.processes;

import cn.gsq.sdp.core.AbstractProcess;

import com.galrotix.gsq.libraries.v530.SdpHost530Impl;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class JanusGraphServer extends AbstractProcess<SdpHost530Impl> {

    @Override
    public Integer getPort() {
        return 8182;
    }
}
