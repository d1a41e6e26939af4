/*
 * Registers hive-env.sh under the Hive home as a plain-text config that holds the environment
 * variables for Hive's processes.
 */
package com.galrotix.gsq.libraries.v530.hive.config;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;

import com.galrotix.gsq.libraries.v530.hive.Hive;

@Config(master = Hive.class, type = "text", path = HiveEnvSh.PATH, description = "Hive进程环境变量", order = 2)
public class HiveEnvSh extends AbstractConfig {
    static final String PATH = "/hive/conf/hive-env.sh";
}
