/*
 * Defines the host groups of the compute-storage separation mode. Lombok builds each constant from
 * min, max and description in that order, so MASTER has min 2 and max 2.
 */
package com.galrotix.gsq.libraries.v530;

import cn.gsq.sdp.core.HostGroup;
import cn.gsq.sdp.core.annotation.Mode;

import lombok.AllArgsConstructor;

/**
 * @description 存算分离,组件各服务进程角色分工
 */
@Mode("存算分离")
@AllArgsConstructor
public enum SCIsolateMode implements HostGroup {

    MASTER(2,2,"运行与使用终端交互的服务主进程"),
    COMMON(3,-1,"运行分布式元数据服务进程"),
    WEB(1,1,"运行组件的页面终端服务进程"),
    DATA(3,-1,"运行数据存储进程"),
    TASK(3,-1,"运行数据计算进程"),
    HTAP(3,-1,"运行Doris服务计算存储进程"),
    OLAP(2,-1,"运行Presto服务计算进程"),
    ;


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
