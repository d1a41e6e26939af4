/*
 * Defines the Kafka broker process, which runs on at least three hosts in the DATA group. Setup
 * and teardown both read `log.dirs` from the default branch of `server.properties`. They turn its
 * comma list into a space-separated list and pass it to each host's install or uninstall step, one
 * host per parallel task. Restart stops every running instance, waits, then starts the hosts one
 * by one. Extending to a new host first downloads the Kerberos package there, then installs a
 * Kerberos client of the Kadmin host.
 */
package com.galrotix.gsq.libraries.v531.kafka.process;

import cn.gsq.sdp.Resource;
import cn.gsq.sdp.Respond;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;
import cn.gsq.sdp.core.ProcessHandler;
import cn.gsq.sdp.core.annotation.Function;
import cn.gsq.sdp.core.annotation.Group;
import cn.gsq.sdp.core.annotation.Process;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.v531.SCIsolateMode;
import com.galrotix.gsq.libraries.v531.SdpHost531Impl;
import com.galrotix.gsq.libraries.v531.kafka.Kafka;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Process(master = Kafka.class, groups = @Group(name = "DATA", mode = SCIsolateMode.class),
        handler = ProcessHandler.SLAVE,
        mark = "Kafka", home = "/kafka",
        start = "./bin/kafka-start.sh",
        stop = "./bin/kafka-stop.sh",
        dynamic = true, description = "Kafka服务进程", order = 1,min = 3)
public class Broker extends AbstractProcess<SdpHost531Impl> {
    @Override
    protected void initProcess() {
        // The directory string is read once, before the parallel loop, so every host gets the same
        // value and the config is not read again per host.
        final String dirs = getBrokerDirs();
        // Hosts are handled at the same time and in no fixed order; the `Respond` each call
        // returns is dropped, so only an exception shows a failure.
        this.getHosts().parallelStream().forEach(host-> installBroker(host, dirs));
    }

    @Override
    public Integer getPort() {
        return 9092;
    }

    @Override
    protected void reset() {
        final String dirs = getBrokerDirs();
        this.getHosts().parallelStream().forEach(host-> uninstallBroker(host, dirs));
    }

    @Function(name = "重启", id = "restart")
    @Override
    public synchronized void restart() {
        // Only instances that are running are stopped; stopped hosts are skipped here but are
        // still started in the second loop.
        for (AbstractHost host : getHosts()) {
            if (host.isProcessActive(this)) {
                host.stopProcess(this);
            }
        }
        // The three-second pause separates the stop phase from the start phase. The one-second
        // pause below spaces out the starts, one host at a time.
        ThreadUtil.safeSleep(3000L);
        for (AbstractHost host : getHosts()) {
            host.startProcess(this);
            ThreadUtil.safeSleep(1000L);
        }
    }

    /**
     * Example: a `log.dirs` of `/d1/kafka,/d2/kafka` becomes `/d1/kafka /d2/kafka`. If the value
     * is not a String, the cast throws `ClassCastException`.
     */
    private String getBrokerDirs() {
       final AbstractConfig config = getServe().getConfigByName("server.properties");
       final String dirs = config.getDefaultBranchContent().get("log.dirs");
       return StrUtil.replace(dirs, ",", " ");
    }

    /**
     * The success result is built before the host call and never changed, so this always returns
     * success unless `installBroker` throws.
     */
    private Respond installBroker(final SdpHost531Impl host, final String dirs) {
        final Respond respond = Respond.success();
        host.installBroker(dirs);
        return respond;
    }

    private Respond uninstallBroker(final SdpHost531Impl host, final String dirs) {
        final Respond respond = Respond.success();
        host.uninstallBroker(dirs);
        return respond;
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(final String hostname) {
        return "controller.log";
    }

    @Override
    protected void extend(final AbstractHost abstractHost) {
       // The new host becomes a Kerberos client of the `Kadmin` host, as `Kadmin` does for every
       // other host at install.
       final String kadmin = CollUtil.getFirst(sdpManager.getProcessByName("Kadmin").getHosts()).getName();
       // The host is looked up again by hostname to get the `SdpHost531Impl` that has the Kerberos
       // and LDAP methods.
       final SdpHost531Impl hostImpl = (SdpHost531Impl) sdpManager.getExpectHostByName(abstractHost.getHostname());
       // The Kerberos package must be downloaded to this host's `/kerberos` directory under the
       // manager home before `installKerberosClient` runs.
       resourceDriver.download(new Resource(sdpManager.getVersion(), "kerberos", abstractHost.getHostname(),sdpManager.getHome() + "/kerberos"));
       hostImpl.installKerberosClient(kadmin);
       // Creates the LDAP user `kafka`, passing the fixed value 9007 through as given.
       hostImpl.createLDAPUser("kafka",9007);
    }
}
