/*
 * Registers Kibana as a tool serve that depends on Elasticsearch; at init it creates the kibana
 * user, passing 9011, on the first host of the serve, and its availability check always reports
 * success without probing anything.
 */
package com.galrotix.gsq.libraries.v530.kibana;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;

import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.elasticsearch.Elasticsearch;

@Serve(version = "7.17.0", type = ClassifyHandler.TOOL, labels = {"连接工具","Elasticsearch"}, description = "ES的可视化服务", pkg = "kibana",
       handler = ServeHandler.FRAGMENT_ALONE_MODE, depends = Elasticsearch.class, order = 11)
public class Kibana extends AbstractServe {

    @Override
    protected void initServe(Blueprint.Serve serve) {
        // Only the first hostname is used, which matches KibanaProcess allowing at most one host.
        String hostname = serve.getAllProcessHostnames().get(0);
        SdpHost530Impl impl = (SdpHost530Impl) sdpManager.getExpectHostByName(hostname);
        impl.createUser("kibana", 9011);
    }

    @Override
    public RpcRespond<String> isServeAvailable() {
        return new RpcRespond<>(true,  "检测通过",  "检测通过");
    }
}
