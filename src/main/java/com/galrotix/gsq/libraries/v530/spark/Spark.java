/*
 * Registers Spark as a service that depends on YARN and copies the HDFS, YARN and Hive site files
 * into spark/conf. It shows selected spark-defaults.conf settings as properties and checks health
 * on the first active host.
 */
package com.galrotix.gsq.libraries.v530.spark;

import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;

import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.yarn.YARN;

import java.util.Map;
import java.util.Set;

/**
 * spark: spark计算框架
 */
@Serve(version = "3.0.3", type = ClassifyHandler.BIGDATA, handler = ServeHandler.FRAGMENT_ALONE_MODE,
        depends = YARN.class,
        appends = {"HDFS:core-site.xml:default:spark/conf/",
                "HDFS:hdfs-site.xml:default:spark/conf/",
                "YARN:yarn-site.xml:default:spark/conf/",
                "Hive:hive-site.xml:default:spark/conf/"},
        labels = {"计算框架", "批处理"}, pkg = "spark", description = "高性能运算框架", order = 7)
public class Spark extends AbstractServe {

    @Override
    protected void extendProperties(Map<String, String> properties) {
        // Reads the default branch of spark-defaults.conf as key-value pairs, so a missing key
        // yields null for its entry.
        Map<String, String> sparkConfMap = this.getConfigDefaultContentToMap("spark-defaults.conf");
        properties.put("History地址", sparkConfMap.get("spark.yarn.historyServer.address"));
        properties.put("运算模式", sparkConfMap.get("spark.master"));
        properties.put("驱动内存", sparkConfMap.get("spark.driver.memory"));
        properties.put("执行器内存", sparkConfMap.get("spark.executor.memory"));
        properties.put("执行器数量", sparkConfMap.get("spark.executor.nums"));
        properties.put("日志地址", sparkConfMap.get("spark.eventLog.dir"));
        // The cleaner interval must be present, since replace is called on it; a value such as 7d
        // is shown as 7天.
        properties.put("日志时限", sparkConfMap.get("spark.history.fs.cleaner.interval").replace("d", "天"));
    }

    /**
     * 在第一个存活的节点上检测spark服务
     */
    @Override
    public RpcRespond<String> isServeAvailable() {
        Set<AbstractHost> hosts = getHosts();
        for (AbstractHost host : hosts) {
            /*
             过滤掉宕机的主机
             */
            if (host.isHostActive()) {
                SdpHost530Impl hostImpl = (SdpHost530Impl) sdpManager.getExpectHostByName(host.getHostname());
                // Only the first active host is checked, and its reply is returned as is, failure
                // included, without trying the others.
                return hostImpl.checkServe("spark", "");
            }
        }
        // Reached when there are no hosts or none is active.
        return new RpcRespond<>(false, "节点均不可用", "节点均不可用");
    }

}
