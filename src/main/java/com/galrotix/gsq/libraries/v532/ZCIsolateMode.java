/*
 * Enumerates the three host groups of a mode that separates master, common distributed and web
 * roles.
 */
package com.galrotix.gsq.libraries.v532;

import cn.gsq.sdp.core.HostGroup;
import cn.gsq.sdp.core.annotation.Mode;

import lombok.AllArgsConstructor;

@Mode("主从分置")
@AllArgsConstructor
public enum ZCIsolateMode implements HostGroup {

    MASTER(2, 2, "运行服务主进程"),
    COMMON(3, -1, "运行分布式进程"),
    WEB(1, 1, "运行终端进程");

    /**
     * Set by the Lombok constructor from each constant's first argument.
     */
    private final int min;

    private final int max;

    private final String description;

    public int min() {
        return min;
    }

    public int max() {
        return max;
    }

    public String description() {
        return description;
    }

}
