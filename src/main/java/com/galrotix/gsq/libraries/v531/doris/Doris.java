package com.galrotix.gsq.libraries.v531.doris;

import cn.gsq.sdp.core.AbstractServe;
import cn.gsq.sdp.core.ClassifyHandler;
import cn.gsq.sdp.core.ServeHandler;
import cn.gsq.sdp.core.annotation.Serve;

/**
 * doris服务
 *
 */
@Serve(
        version = "1.2.6",
        type = ClassifyHandler.BIGDATA,
        handler = ServeHandler.FRAGMENT_ALONE_MODE,
        labels = {"MPP", "SQL引擎", "实时数仓"},
        pkg = "doris",
        description = "一个基于MPP架构的高性能、实时的分析型数据库",
        order = 13
)
public class Doris extends AbstractServe {

}
