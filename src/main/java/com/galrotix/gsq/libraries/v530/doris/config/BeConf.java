package com.galrotix.gsq.libraries.v530.doris.config;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;

import com.galrotix.gsq.libraries.v530.doris.Doris;

/**
 * @description doris的be节点配置文件
 */
@Config(master = Doris.class, type = "cfg", path = "/doris/doris_be/conf/be.conf", description = "doris_be的配置文件", order = 1)
public class BeConf extends AbstractConfig {
}
