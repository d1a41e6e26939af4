/*
 * Registers /kafka/config/kafka_server_jaas.conf as a plain-text config of the Kafka service,
 * second in order, with show set to false.
 */
package com.galrotix.gsq.libraries.v531.kafka.config;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;

import com.galrotix.gsq.libraries.v531.kafka.Kafka;

@Config(master = Kafka.class,
        type = "text",
        path = "/kafka/config/kafka_server_jaas.conf",
        description = "kafka认证信息配置文件",
        show = false,
        order = 2)
public class KafkaServerJaasConf extends AbstractConfig {
}
