package com.galrotix.gsq.libraries.v531.doris.config;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;

import com.galrotix.gsq.libraries.v531.doris.Doris;

/**
 * doris的fe配置实例
 *
 */
@Config(master = Doris.class,
        type = "cfg",
        path = "/doris/doris_fe/conf/fe.conf",
        description = "Hive服务核心配置文件",
        order = 1)
public class FeConf extends AbstractConfig {

}
