package com.galrotix.gsq.libraries.v530.doris.config;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;

import com.galrotix.gsq.libraries.v530.doris.Doris;

/**
 * @description doris的hdfs_broker的配置文件
 */
@Config(master = Doris.class, type = "cfg", path = "/doris/fs_broker/conf/apache_hdfs_broker.conf", description = "doris的hdfs_broker配置", order = 1)
public class HdfsBrokerConf extends AbstractConfig {
}
