/*
 * A user sync serve that adds no properties and always reports itself healthy.
 */
package com.galrotix.gsq.libraries.v531.usersync;

import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.core.AbstractServe;

import java.util.Map;

/**
 * @description 用户同步组件
 *
 */
public class Usersync extends AbstractServe {

    @Override
    protected void extendProperties(final Map<String, String> properties) {

    }

    @Override
    public RpcRespond<String> isServeAvailable() {
        // No check is made; the reply is always success.
        return new RpcRespond<String>(true, "检测通过", "检测通过");
    }
}
