/*
 * Registers /hive/conf/hive-env.sh as a text config of Hive, second in order, with no overrides.
 */
package com.galrotix.gsq.libraries.v531.hive.config;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;

import com.galrotix.gsq.libraries.v531.hive.Hive;

@Config(type = "text", path = "/hive/conf/hive-env.sh", master = Hive.class, description = "Hive进程环境变量", order = 2)
public class HiveEnvSh extends AbstractConfig {
}
