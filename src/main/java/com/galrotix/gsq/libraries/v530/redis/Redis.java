/*
 * Once all of the Redis serve's processes report available after install, a single cluster-link
 * command runs on the first process host, passing each host's IP with port 6380.
 */
package com.galrotix.gsq.libraries.v530.redis;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;
import cn.hutool.core.thread.ThreadUtil;

import com.galrotix.gsq.libraries.utils.ExtraIFace;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.springframework.beans.factory.annotation.Autowired;

@Serve(
    version = "5.0.4",
    type = ClassifyHandler.BASICS,
    handler = ServeHandler.FRAGMENT_ALONE_MODE,
    labels = "分布式存储",
    pkg = "redis",
    description = "内存数据结构存储",
    order = 19
)
public class Redis extends AbstractServe {

    @Autowired
    ExtraIFace extraIFace;

    @Override
    protected void afterInstall(Blueprint.Serve serve) {
        // Evaluated afresh on each poll.
        BooleanSupplier function = ()-> getProcesses().stream().allMatch(AbstractProcess::isAvailable);
        List<String> hostnames = serve.getAllProcessHostnames();
        StringBuilder param = new StringBuilder();
        for (String hostname : hostnames) {
            String ip = extraIFace.realNameToIp(hostname);
            // Each host adds " ip:6380", so two hosts give " ipA:6380 ipB:6380" with a leading
            // space; hostnames are resolved once, before any waiting.
            param.append(" ").append(ip).append(":6380");
        }
        // Wait until all processes are available, then link the nodes into a cluster once
        for (int i = 0; i < getTimes(); i++) {
            ThreadUtil.safeSleep(3000L);
            if(function.getAsBoolean()){
                SdpHost530Impl impl = (SdpHost530Impl) sdpManager.getExpectHostByName(hostnames.get(0));
                impl.createRedisLink(String.valueOf(param));
                break;
            }
        }
    }

    @Override
    public RpcRespond<String> isServeAvailable() {
        return null;
    }
}
