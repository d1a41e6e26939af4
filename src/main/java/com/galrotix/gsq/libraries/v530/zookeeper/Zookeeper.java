/*
 * Describes the ZooKeeper service. extendProperties fills a display property map with the client
 * address list, the fixed election and communication ports, the data directory from zoo.cfg and
 * the number of ZkServer hosts.
 */
package com.galrotix.gsq.libraries.v530.zookeeper;

import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;

import com.google.common.base.Joiner;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Serve(
        version = "3.5.7",
        type = ClassifyHandler.BIGDATA,
        handler = ServeHandler.MASTER_ELECTION_MODE,
        labels = {"高可用", "元数据", "中间件"},
        pkg = "zookeeper",
        order = 4,
        description = "实现了自身高可用的分布式元数据管理系统"
)
public class Zookeeper extends AbstractServe {

    protected void extendProperties(Map<String, String> properties) {
        Map<String, String> zooConf = getConfigDefaultContentToMap("zoo.cfg");
        List<AbstractHost> zkServer = this.getProcessByName("ZkServer").getHosts();
        // With ZkServer hosts zk1 and zk2 the address becomes "zk1:2181,zk2:2181"; the order
        // follows getHosts().
        String address = Joiner.on(",").join(zkServer.stream().map(host -> host.getName() + ":2181").collect(Collectors.toList()));
        properties.put("地址", address);
        properties.put("选举端口", "3888");
        properties.put("通讯端口", "2888");
        // Taken from the default content of zoo.cfg; if dataDir is not set, the stored value is
        // null.
        properties.put("元数据目录", zooConf.get("dataDir"));
        properties.put("kerberos认证", "关闭");
        properties.put("节点个数", zkServer.size() + "");
    }


}
