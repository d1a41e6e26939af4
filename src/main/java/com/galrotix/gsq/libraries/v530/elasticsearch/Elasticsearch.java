/*
 * Registers Elasticsearch as a big-data serve in master-election mode. When the serve is
 * initialised, it prepares every process host by creating the elastic user on it.
 */
package com.galrotix.gsq.libraries.v530.elasticsearch;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;

import com.galrotix.gsq.libraries.v530.SdpHost530Impl;

import java.util.List;

@Serve(version = "7.17.0",
        type = ClassifyHandler.BIGDATA,
        handler = ServeHandler.MASTER_ELECTION_MODE,
        labels = {"全文检索", "分布式"},
        pkg = "elasticsearch",
        description = "全文索引数据库",
        order = 10
)
public class Elasticsearch  extends AbstractServe {


    @Override
    protected void initServe(Blueprint.Serve serve) {
        List<String> hostnames = serve.getAllProcessHostnames();
        for (String hostname : hostnames){
            // Every host running any of the serve's processes gets the user. The cast assumes the
            // manager returns SdpHost530Impl instances for these hostnames; any other type raises
            // ClassCastException and aborts initialisation.
            SdpHost530Impl impl = (SdpHost530Impl)sdpManager.getExpectHostByName(hostname);
            impl.createUser("elastic", 9010);
        }
    }
}
