/*
 * Registers Kafka's /kafka/config/log4j.properties as a key-value config of the Kafka service,
 * fourth in order, with show set to false.
 */
package com.galrotix.gsq.libraries.v531.kafka.config;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;

import com.galrotix.gsq.libraries.v531.kafka.Kafka;

@Config(master = Kafka.class,
        type = "cfg",
        path = "/kafka/config/log4j.properties",
        description = "kafka日志信息配置文件",
        show = false,
        order = 4)
public class KafkaLog4jProperties extends AbstractConfig {

}
