/*
 * Exposes an Elasticsearch Java API client bean that reuses the low-level RestClient Spring Boot
 * builds, serializing request and response bodies with Jackson.
 */
package com.braralio.ai.config;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.json.jackson.JacksonJsonpMapper;
import co.elastic.clients.transport.rest_client.RestClientTransport;

import org.elasticsearch.client.RestClient;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Elasticsearch 客户端配置：在 Spring Boot 按 spring.elasticsearch.uris 自动创建的 RestClient 之上构建 Java API 客户端。
 */
@Configuration
public class ElasticsearchConfig {

    @Bean
    public ElasticsearchClient elasticsearchClient(RestClient restClient) {
        // Because it wraps the injected RestClient, host and connection settings come from the
        // Boot configuration rather than from this class.
        return new ElasticsearchClient(new RestClientTransport(restClient, new JacksonJsonpMapper()));
    }
}
