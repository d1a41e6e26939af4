/*
 * Registers hbase_server_jaas.conf as a hidden text config of the HBase service, fourth in its
 * config order.
 */
package com.galrotix.gsq.libraries.v532.hbase.config;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;

import com.galrotix.gsq.libraries.v532.hbase.HBase;

@Config(master = HBase.class, type = "text", path = "/hbase/conf/hbase_server_jaas.conf", description = "Hbase进程Kerberos认证文件", show = false, order = 4)
public class HbaseServerJaasConf extends AbstractConfig {
}
