/*
 * Enumerates four host groups of another deployment mode, with min, max and description exposed
 * through HostGroup.
 */
package com.galrotix.gsq.libraries.v532;

import cn.gsq.sdp.core.HostGroup;
import cn.gsq.sdp.core.annotation.Mode;

import lombok.AllArgsConstructor;

@Mode("元数据分置")
@AllArgsConstructor
public enum MetaIsolateMode implements HostGroup {

    MASTER(2, 2, "运行服务主进程"),
    META(3, -1, "运行元数据服务进程"),
    WEB(1, 1, "运行终端进程"),
    CORE(3, -1, "运行分布式从进程"),
    ;

    /**
     * Filled positionally by the Lombok constructor from the first argument of each constant.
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
