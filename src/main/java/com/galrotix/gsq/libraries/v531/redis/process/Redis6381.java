/*
 * Declares a process on SdpHost531Impl hosts whose port is fixed at 6381.
 */
package com.galrotix.gsq.libraries.v531.redis.process;

import cn.gsq.sdp.core.AbstractProcess;

import com.galrotix.gsq.libraries.v531.SdpHost531Impl;

public class Redis6381 extends AbstractProcess<SdpHost531Impl> {

    @Override
    public Integer getPort() {
        return 6381;
    }
}
