/*
 * Enumerates five host groups of a mode that puts data storage and data computing on separate
 * groups, each with min, max and description.
 */
package com.galrotix.gsq.libraries.v532;

import cn.gsq.sdp.core.HostGroup;
import cn.gsq.sdp.core.annotation.Mode;

import lombok.AllArgsConstructor;

@Mode("数算分置")
@AllArgsConstructor
public enum SCIsolateMode implements HostGroup {
    MASTER(2, 2, "运行服务主进程"),
    META(3, -1, "运行元数据服务进程"),
    WEB(1, 1, "运行组件的页面终端服务进程"),

    DATA(3, -1, "运行数据存储进程"),
    WORK(3, -1, "运行数据计算进程");

    /**
     * Lombok binds the constructor arguments to these fields in declaration order.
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
