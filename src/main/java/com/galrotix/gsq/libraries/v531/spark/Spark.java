/*
 * Registers Spark as a service that depends on YARN and also pulls HDFS, YARN and Hive site files
 * into spark/conf. Setup creates an LDAP user on every managed host. The properties view is filled
 * from spark-defaults.conf. Availability is checked through the first active host. The callback
 * resyncs Ranger when Ranger is both installed and running.
 */
package com.galrotix.gsq.libraries.v531.spark;

import cn.gsq.sdp.Blueprint;
import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;
import cn.hutool.core.collection.CollUtil;

import com.galrotix.gsq.libraries.utils.SdpRangerIFace;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.yarn.YARN;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

@Serve(version = "3.0.3",
        type = ClassifyHandler.BIGDATA,
        depends = YARN.class,
        handler = ServeHandler.FRAGMENT_ALONE_MODE,
        appends = {
                "HDFS:core-site.xml:default:spark/conf/",
                "HDFS:hdfs-site.xml:default:spark/conf/",
                "YARN:yarn-site.xml:default:spark/conf/",
                "Hive:hive-site.xml:default:spark/conf/",
        },
        labels = {"计算框架", "批处理"},
        pkg = "spark", description = "高性能运算框架", order = 7)
public class Spark extends AbstractServe {

    @Autowired
    SdpRangerIFace sdpRangerIFace;

    @Override
    protected void initServe(Blueprint.Serve serve) {
        // The loop covers every host in the host manager, not only the hosts running Spark
        // processes.
        for (AbstractHost host : sdpManager.getHostManager().getHosts()) {
            SdpHost531Impl impl = (SdpHost531Impl) sdpManager.getExpectHostByName(host.getName());
            impl.createLDAPUser("spark", 9011);
        }
    }

    @Override
    protected void extendProperties(Map<String, String> properties) {
        // A key missing from spark-defaults.conf puts a null value into properties.
        Map<String, String> sparkConfMap = getConfigDefaultContentToMap("spark-defaults.conf");
        properties.put("History地址", sparkConfMap.get("spark.yarn.historyServer.address"));
        properties.put("运算模式", sparkConfMap.get("spark.master"));
        properties.put("驱动内存", sparkConfMap.get("spark.driver.memory"));
        properties.put("执行器内存", sparkConfMap.get("spark.executor.memory"));
        properties.put("执行器数量", sparkConfMap.get("spark.executor.nums"));
        properties.put("日志地址", sparkConfMap.get("spark.eventLog.dir"));
        // The null check keeps replace from failing on an absent key. A value such as "7d" is
        // shown as "7天".
        properties.put("日志时限", sparkConfMap.get("spark.history.fs.cleaner.interval") == null ? null :
                sparkConfMap.get("spark.history.fs.cleaner.interval").replace("d", "天"));

    }

    @Override
    public RpcRespond<String> isServeAvailable() {
        Set<AbstractHost> hosts = getHosts();
        // Only the first active host's check result is returned; a failing result there is not
        // retried on other hosts. The fallback message is returned only when no host is active.
        for (AbstractHost host : hosts) {
            if (host.isHostActive()) {
                SdpHost531Impl hostImpl = (SdpHost531Impl) sdpManager.getExpectHostByName(host.getHostname());
                return hostImpl.checkServe("spark", "");
            }
        }
        return new RpcRespond<>(false, "节点均不可用", "节点均不可用");
    }


    @Override
    protected void callbackServe() {
        AbstractServe ranger = sdpManager.getServeByName("Ranger");
        // Ranger must be both installed and available. The admin URL uses the first RangerAdmin
        // host and port 6080, the same port that RangerAdmin.getPort reports.
        if (ranger.isInstalled() && ranger.isAvailable()) {
            String hostname = CollUtil.getFirst(ranger.getProcessByName("RangerAdmin").getHosts()).getName();
            sdpRangerIFace.rangerSync("http://" + hostname + ":6080","admin","<RANGER_ADMIN_PASSWORD>");
        }
    }
}
