/*
 * Registers the Kafka client authentication file /kafka/config/client.properties as a key-value
 * config of the Kafka service, third in order.
 */
package com.galrotix.gsq.libraries.v531.kafka.config;

import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.annotation.Config;

import com.galrotix.gsq.libraries.v531.kafka.Kafka;

@Config(master = Kafka.class,
        type = "cfg",
        path = "/kafka/config/client.properties",
        description = "kafka客户端认证信息配置文件",
        order = 3)
public class ClientProperties extends AbstractConfig {
}
