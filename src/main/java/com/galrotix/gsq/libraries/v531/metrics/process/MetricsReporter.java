/*
 * Describes the metrics reporter process on SdpHost531Impl hosts: it reports port 9468, logs to
 * metrics.log under its home's logs folder, and does nothing on init, recovery, scale-out or
 * scale-in.
 */
package com.galrotix.gsq.libraries.v531.metrics.process;

import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.AbstractProcess;

import com.galrotix.gsq.libraries.v531.SdpHost531Impl;

/**
 * MetricsReporter进程类
 *
 */
public class MetricsReporter extends AbstractProcess<SdpHost531Impl> {
    @Override
    protected void initProcess() {}

    @Override
    public Integer getPort() {
        // Constant, so every host reports the same port.
        return 9468;
    }

    /**
     * 服务恢复
     */
    @Override
    protected void recover() {
    }

    /**
     * 动作：扩容
     */
    @Override
    protected void extend(AbstractHost abstractHost) {
    }

    /**
     * 动作：缩容
     */
    @Override
    protected void shorten(AbstractHost abstractHost) {
    }

    /**
     * 返回日志文件夹路径
     *
     * @return log日志文件夹路径
     */
    @Override
    protected String getLogFilePath() {
        // For a home of /opt/metrics this yields /opt/metrics/logs.
        return getHome() + "/logs";
    }

    /**
     * 返回日志文件名字
     *
     * @param hostname 主机名
     * @return 日志文件名字
     */
    @Override
    protected String getLogFileName(String hostname) {
        // The hostname is ignored, so all hosts share this name.
        return "metrics.log";
    }
}
