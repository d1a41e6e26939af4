/*
 * Declares the sync process with a fixed port and a log under the process home.
 */
package com.galrotix.gsq.libraries.v531.usersync.process;

import cn.gsq.sdp.core.AbstractProcess;

import com.galrotix.gsq.libraries.v531.SdpHost531Impl;

import lombok.extern.slf4j.Slf4j;

/**
 * <p>
 * 同步进程
 * </p>
 *
 **/
@Slf4j
public class Synchronous extends AbstractProcess<SdpHost531Impl> {
    @Override
    public Integer getPort() {
        // The port is fixed at 7077.
        return 7077;
    }

    @Override
    protected String getLogFilePath() {
        return getHome() + "/logs";
    }

    @Override
    protected String getLogFileName(String hostname) {
        // The log name is fixed, so it must match the file the process writes.
        return "galaxy-usersync-5.1.1-SNAPSHOT.log";
    }
}
