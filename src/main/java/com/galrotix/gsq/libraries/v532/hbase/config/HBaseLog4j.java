/*
 * Registers HBase's log4j.properties as a hidden cfg-type config of the HBase service, third in
 * its order.
 */
package com.galrotix.gsq.libraries.v532.hbase.config;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;

import com.galrotix.gsq.libraries.v532.hbase.HBase;

@Config(master = HBase.class, type = "cfg", path = "/hbase/conf/log4j.properties", description = "HBase进程日志格式配置文件", show = false, order = 3)
public class HBaseLog4j extends AbstractConfig {
}
