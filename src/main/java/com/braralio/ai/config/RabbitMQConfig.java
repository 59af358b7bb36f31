/*
 * Declares two durable direct exchanges, each bound to one durable queue by a fixed routing key:
 * one pair for medical analysis messages and one for chat messages. The public name constants must
 * match the names used by publishers and listeners.
 */
package com.braralio.ai.config;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.QueueBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RabbitMQConfig {

    // 医疗分析消息队列配置
    public static final String MEDICAL_EXCHANGE = "medical_exchange";
    public static final String MEDICAL_QUEUE = "medical_queue";
    public static final String MEDICAL_ROUTING_KEY = "medical_routing_key";

    // 聊天消息队列配置
    public static final String CHAT_EXCHANGE = "chat_exchange";
    public static final String CHAT_QUEUE = "chat_queue";
    public static final String CHAT_ROUTING_KEY = "chat.send";

    // ===== 医疗分析消息队列 =====

    @Bean
    public DirectExchange medicalExchange() {
        // Durable and not auto-deleted, so the exchange survives a broker restart and stays in
        // place after its last queue is unbound.
        return new DirectExchange(MEDICAL_EXCHANGE, true, false);
    }

    @Bean
    public Queue medicalQueue() {
        return QueueBuilder.durable(MEDICAL_QUEUE).build();
    }

    @Bean
    public Binding medicalBinding() {
        // The bean methods called here return the container's singleton queue and exchange because
        // @Configuration classes are proxied. A direct exchange delivers only messages whose
        // routing key equals this key exactly.
        return BindingBuilder.bind(medicalQueue()).to(medicalExchange()).with(MEDICAL_ROUTING_KEY);
    }

    // ===== 聊天消息队列 =====

    @Bean
    public DirectExchange chatExchange() {
        return new DirectExchange(CHAT_EXCHANGE, true, false);
    }

    @Bean
    public Queue chatQueue() {
        return QueueBuilder.durable(CHAT_QUEUE).build();
    }

    @Bean
    public Binding chatBinding() {
        // The dot in chat.send has no pattern meaning on a direct exchange and is matched
        // literally.
        return BindingBuilder.bind(chatQueue()).to(chatExchange()).with(CHAT_ROUTING_KEY);
    }
}
