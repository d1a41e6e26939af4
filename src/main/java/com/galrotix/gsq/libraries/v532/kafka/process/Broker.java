/*
 * Defines the Kafka broker process. On init and reset it reads log.dirs from server.properties,
 * turns the comma list into a space-separated one, and has every host install or uninstall the
 * broker with it in parallel. Extending to a new host creates the kafka machine user, installs
 * kerby and creates a keytab there. Restart stops each active instance, waits, then starts the
 * hosts one by one.
 */
package com.galrotix.gsq.libraries.v532.kafka.process;

import cn.gsq.sdp.Respond;
import cn.gsq.sdp.RunLogLevel;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Function;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.utils.HostUtil;
import com.galrotix.gsq.libraries.v532.AllIsolateMode;
import com.galrotix.gsq.libraries.v532.MetaIsolateMode;
import com.galrotix.gsq.libraries.v532.SCIsolateMode;
import com.galrotix.gsq.libraries.v532.SdpHost532Impl;
import com.galrotix.gsq.libraries.v532.SdpKerbyIFace;
import com.galrotix.gsq.libraries.v532.ZCIsolateMode;
import com.galrotix.gsq.libraries.v532.kafka.Kafka;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Kafka节点
 */
@Slf4j
@Process(master = Kafka.class, mark = "Kafka", home = "/kafka", start = "./bin/kafka-start.sh", stop = "./bin/kafka-stop.sh", dynamic = true, description = "Kafka服务进程", order = 1,
        handler = ProcessHandler.SLAVE,
        min = 3,
        groups = {
                @Group(mode = AllIsolateMode.class, name = "DATA"),
                @Group(mode = SCIsolateMode.class, name = "DATA"),
                @Group(mode = MetaIsolateMode.class, name = "CORE"),
                @Group(mode = ZCIsolateMode.class, name = "COMMON"),
        })
public class Broker extends AbstractProcess<SdpHost532Impl> {
    @Autowired
    SdpKerbyIFace extraIFace;

    @Override
    protected void initProcess() {
        String dirs = getBrokerDirs();
        // parallelStream runs the per-host installs concurrently, and forEach returns only after
        // all of them finish.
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

    @Override
    protected void extend(AbstractHost abstractHost) {
        logDriver.log(RunLogLevel.INFO,"创建机器用户kafka...");
        extraIFace.createMachineUser("kafka",abstractHost.getHostname());

        // The expected host is looked up by name and cast to SdpHost532Impl, because installKerby
        // and createKeytab exist only on that type.
        SdpHost532Impl hostImpl = (SdpHost532Impl) sdpManager.getExpectHostByName(abstractHost.getHostname());
        logDriver.log(RunLogLevel.INFO,"安装kerby...");
        hostImpl.installKerby();

        // The local machine's hostname goes first and the new host's name third, matching the
        // argument order Kerby.callbackServe uses.
        hostImpl.createKeytab(HostUtil.getHostname(),"kafka",abstractHost.getHostname(),"9007");
    }

    @Override
    @Function(name = "重启", id = "restart")
    public synchronized void restart() {
        // Every host is stopped before any is started, so old and new broker instances never run
        // side by side.
        for (AbstractHost host : this.getHosts()) {
            if (host.isProcessActive(this)) {
                host.stopProcess(this);
            }
        }

        // The 3 s pause follows the last stop, and the 1 s pause after each start staggers the
        // brokers coming back.
        ThreadUtil.safeSleep(3000);
        for (AbstractHost host : this.getHosts()) {
            host.startProcess(this);
            ThreadUtil.safeSleep(1000);
        }

    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // The same name is returned for every host, so the hostname argument has no effect.
        return "controller.log";
    }

    private String getBrokerDirs() {
        AbstractConfig config = getServe().getConfigByName("server.properties");
        String dirs = config.getDefaultBranchContent().get("log.dirs");
        // Example: "/data1/kafka,/data2/kafka" becomes "/data1/kafka /data2/kafka", and that
        // string is handed to each host's installBroker or uninstallBroker.
        return StrUtil.replace(dirs, ",", " ");
    }

    private Respond installBroker(SdpHost532Impl host, String dirs) {
        Respond respond = Respond.success();
        host.installBroker(dirs);
        return respond;
    }

    private Respond uninstallBroker(SdpHost532Impl host, String dirs) {
        Respond respond = Respond.success();
        host.uninstallBroker(dirs);
        return respond;
    }
}
