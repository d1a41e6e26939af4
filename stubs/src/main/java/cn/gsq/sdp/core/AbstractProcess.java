/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp.core;

import cn.gsq.sdp.core.annotation.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** One daemon role of a serve, placed on some hosts. Name = class simple name. */
public abstract class AbstractProcess<H extends AbstractHost> {

    protected SdpManager sdpManager;
    protected LogDriver logDriver;
    protected ResourceDriver resourceDriver;
    final List<String> hostnames = new ArrayList<>();

    /** Per-host installation. */
    protected void initProcess() {
    }

    /** Cleanup on each host at uninstall. */
    protected void reset() {
    }

    protected void recover() {
        reset();
    }

    /** Prepares one host added by scale-out. */
    protected void extend(AbstractHost host) {
    }

    /** Releases one host removed by scale-in. */
    protected void shorten(AbstractHost host) {
    }

    public boolean isExistExtend() {
        return false;
    }

    public Integer getPort() {
        return null;
    }

    protected Integer getTimes() {
        return 80;
    }

    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    protected String getLogFileName(String hostname) {
        return getName() + "-" + hostname + ".log";
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    Process getAnnotation() {
        return getClass().getAnnotation(Process.class);
    }

    public SdpManager getSdpManager() {
        return sdpManager;
    }

    public AbstractServe getServe() {
        return sdpManager.getServeByName(getAnnotation().master().getSimpleName());
    }

    /** The install directory of the serve's package. */
    public String getHome() {
        return sdpManager.getHome() + "/" + getServe().getPkg();
    }

    public boolean isDynamic() {
        return getAnnotation().dynamic();
    }

    @SuppressWarnings("unchecked")
    public List<H> getHosts() {
        return hostnames.stream().map(name -> (H) sdpManager.getExpectHostByName(name)).collect(Collectors.toList());
    }

    /** Up when it runs on every one of its hosts. */
    public boolean isAvailable() {
        return !hostnames.isEmpty() && getHosts().stream().allMatch(host -> host.isProcessActive(this));
    }

    public void addHosts(String... names) {
        Arrays.stream(names).filter(name -> !hostnames.contains(name)).forEach(hostnames::add);
        hostnames.sort(String::compareTo);
    }

    public void deleteHosts(String... names) {
        hostnames.removeAll(Arrays.asList(names));
    }

    public void start() {
        getHosts().forEach(host -> host.startProcess(this));
    }

    public void stop() {
        getHosts().forEach(host -> host.stopProcess(this));
    }

    public synchronized void restart() {
        stop();
        start();
    }
}
