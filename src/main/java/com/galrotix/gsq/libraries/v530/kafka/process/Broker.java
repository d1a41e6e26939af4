/*
 * Manages the Kafka broker process across its hosts: on init and on reset it reads log.dirs from
 * the serve's server.properties and has every host install or remove the broker with those
 * directories, in parallel. Restart stops all active brokers first and then starts them one host
 * at a time. Logs are read from controller.log under the home directory's logs folder.
 */
package com.galrotix.gsq.libraries.v530.kafka.process;

import cn.gsq.sdp.Respond;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Function;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.v530.SCIsolateMode;
import com.galrotix.gsq.libraries.v530.SdpHost530Impl;
import com.galrotix.gsq.libraries.v530.kafka.Kafka;

import lombok.extern.slf4j.Slf4j;

/**
 * Kafka服务进程
 *
 */
@Slf4j
@Process(master = Kafka.class, order = 1,
        mark = "Kafka", handler = ProcessHandler.SLAVE,
        home = "/kafka", groups = @Group(mode = SCIsolateMode.class, name = "DATA"),
        start = "./bin/nokrb5-start.sh", stop = "./bin/kafka-stop.sh", min = 3, dynamic = true,
        description = "Kafka服务进程")
public class Broker extends AbstractProcess<SdpHost530Impl> {

    @Override
    protected void initProcess() {
        // The directory string is computed once before the parallel loop, so the config is read
        // once and every host receives the same value.
        String dirs = getBrokerDirs();
        getHosts().parallelStream().forEach(host -> installBroker(host, dirs));
    }
    @Override
    public Integer getPort() {
        return 9092;
    }

    @Override
    protected void reset() {
        String dirs = getBrokerDirs();
        getHosts().parallelStream().forEach(host -> uninstallBroker(host, dirs));
    }

    /**
     * 重写 重启
     */
    @Function(name = "重启", id = "restart")
    @Override
    public synchronized void restart()  {
        // Every active broker is stopped before any is started, with a 3 second pause in between
        // and a 1 second gap after each start; synchronized keeps two restarts on this instance
        // from interleaving.
        for (AbstractHost host : getHosts()) {
            if (host.isProcessActive(this)) {
                host.stopProcess(this);
            }
        }
        ThreadUtil.safeSleep(3000);
        // Start is called on every host, including ones that were not running before the restart.
        for (AbstractHost host : getHosts()) {
            host.startProcess(this);
            ThreadUtil.safeSleep(1000);
        }
    }

    private String getBrokerDirs() {
        AbstractConfig config = getServe().getConfigByName("server.properties");
        String dirs = config.getDefaultBranchContent().get("log.dirs");
        // log.dirs is comma separated in the config but is handed to the host space separated,
        // e.g. /data1,/data2 becomes /data1 /data2.
        return StrUtil.replace(dirs, ",", " ");
    }

    private Respond installBroker(SdpHost530Impl host, String dirs) {
        Respond respond = Respond.success();
        host.installBroker(dirs);
        return respond;
    }

    private Respond uninstallBroker(SdpHost530Impl host, String dirs) {
        Respond respond = Respond.success();
        host.uninstallBroker(dirs);
        return respond;
    }


    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        return "controller.log";
    }

}
