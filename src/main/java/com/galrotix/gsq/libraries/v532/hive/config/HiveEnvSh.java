/*
 * Registers hive-env.sh as a plain-text Hive config with no content logic of its own, ordered
 * after hive-site.xml.
 */
package com.galrotix.gsq.libraries.v532.hive.config;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;

import com.galrotix.gsq.libraries.v532.hive.Hive;

@Config(master = Hive.class,
        path = "/hive/conf/hive-env.sh",
        type = "text",
        description = "Hive进程环境变量",
        order = 2
        )
public class HiveEnvSh extends AbstractConfig {
}
