/*
 * Registers hbase_client_jaas.conf as a hidden text config of the HBase service, fifth in its
 * config order.
 */
package com.galrotix.gsq.libraries.v532.hbase.config;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;

import com.galrotix.gsq.libraries.v532.hbase.HBase;

@Config(master = HBase.class, type = "text", path = "/hbase/conf/hbase_client_jaas.conf", description = "Hbase客户端认证文件", show = false, order = 5)
public class HbaseClientJaasConf extends AbstractConfig {
}
