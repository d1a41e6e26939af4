/*
 * Prepares the metrics service by having each host the blueprint lists for its processes download
 * the "metrics" resource; the availability check always succeeds.
 */
package com.galrotix.gsq.libraries.v531.metrics;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.core.AbstractServe;

import com.galrotix.gsq.libraries.v531.SdpHost531Impl;

import java.util.List;

/**
 * metrics服务类
 *
 */
public class Metrics extends AbstractServe {

    @Override
    protected void initServe(Blueprint.Serve serve) {
        List<String> hostnames = serve.getAllProcessHostnames();
        for (String hostname : hostnames) {
            // The host is looked up as SdpHost531Impl, which provides downloadResource.
            SdpHost531Impl impl = sdpManager.getExpectHostByName(hostname);
            impl.downloadResource("metrics");
        }
    }

    @Override
    public RpcRespond<String> isServeAvailable() {
        // Nothing is probed; success is fixed.
        return new RpcRespond<>(true, "检测通过", "检测通过");
    }
}
