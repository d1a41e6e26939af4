/*
 * Registers hbase-env.sh as a plain-text HBase config, second in order, with no custom content
 * logic.
 */
package com.galrotix.gsq.libraries.v530.hbase.config;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;

import com.galrotix.gsq.libraries.v530.hbase.HBase;

@Config(master = HBase.class, type = "text", path = "/hbase/conf/hbase-env.sh", description = "HBase进程运行环境变量",order = 2)
public class HbaseEnv extends AbstractConfig {
}
