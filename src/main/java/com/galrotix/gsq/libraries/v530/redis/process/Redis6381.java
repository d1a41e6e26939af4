/*
 * Process type that only reports port 6381; it carries no @Process annotation.
 */
package com.galrotix.gsq.libraries.v530.redis.process;

import cn.gsq.sdp.core.AbstractProcess;

import com.galrotix.gsq.libraries.v530.SdpHost530Impl;

public class Redis6381 extends AbstractProcess<SdpHost530Impl> {


    @Override
    public Integer getPort() {
        return 6381;
    }
}
