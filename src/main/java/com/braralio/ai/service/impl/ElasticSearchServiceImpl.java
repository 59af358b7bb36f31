/*
 * Runs full-text searches against the medical_docs Elasticsearch index and returns the ids of the
 * top hits. Before each search it checks that the index exists; when it is absent, it creates the
 * index with title and content mapped as text and embedding as keyword. A match query on content
 * is sent with a size of five, and the hit ids are collected in order. IO failures, including an
 * unacknowledged index creation, are logged and produce an empty list instead of an exception.
 */
package com.braralio.ai.service.impl;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.elasticsearch._types.FieldValue;
import co.elastic.clients.elasticsearch.core.SearchResponse;
import co.elastic.clients.elasticsearch.core.search.Hit;
import co.elastic.clients.elasticsearch.indices.CreateIndexResponse;

import com.braralio.ai.service.ElasticSearchService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 实现ElasticSearch查询接口服务类
 * */
@Service
public class ElasticSearchServiceImpl implements ElasticSearchService {

    // 定义日志记录器
    private static final Logger log = LoggerFactory.getLogger(ElasticSearchServiceImpl.class);
    // 定义索引名称
    private static final String INDEX_NAME = "medical_docs";
    // 定义Elasticsearch客户端
    private final ElasticsearchClient esClient;
    // 注入Elasticsearch客户端
    @Autowired
    public ElasticSearchServiceImpl(ElasticsearchClient esClient) {
        // Spring supplies the client through this constructor, and it is kept final, so every
        // search uses the same instance.
        this.esClient = esClient;
    }

    /**
     * 确保索引存在，如果不存在则创建索引
     *
     * @throws IOException 如果创建索引失败
     */
    private void ensureIndexExists() throws IOException {
        // 检查索引是否存在
        boolean exists = esClient.indices().exists(e -> e.index(INDEX_NAME)).value();
        // This existence check runs on every search, adding one request per query; the index is
        // created by whichever search first finds it missing.
        if (!exists) {
            log.info("索引 {} 不存在，开始创建索引", INDEX_NAME);
            // 创建索引请求
            CreateIndexResponse createIndexResponse = esClient.indices().create(c -> c
                    .index(INDEX_NAME)
                    .mappings(m -> m
                            .properties("title", p -> p.text(t -> t))
                            .properties("content", p -> p.text(t -> t))
                            .properties("embedding", p -> p.keyword(k -> k))
                    )
            );
            // An unacknowledged create becomes an IOException, which searchMedicalDocs catches and
            // logs, so the caller just sees an empty list.
            if (!createIndexResponse.acknowledged()) {
                throw new IOException("创建索引 " + INDEX_NAME + " 失败");
            }
            log.info("索引 {} 创建成功", INDEX_NAME);
        }
    }

    /**
     * 查询医学文档，返回命中文档ID的字符串列表
     *
     * @param query 查询字符串
     * @return 命中文档ID的字符串列表
     */
    @Override
    public List<String> searchMedicalDocs(String query) {
        // Filled only after a successful search, so any caught IOException leaves it empty.
        List<String> results = new ArrayList<>();
        try {
            // 确保索引存在
            ensureIndexExists();

            // Validated after the index check, so a blank query can still create the index. The
            // IllegalArgumentException is not caught here and reaches the caller.
            if (query == null || query.trim().isEmpty()) {
                throw new IllegalArgumentException("查询词不能为空");
            }

            // 构建搜索请求
            SearchResponse<Object> searchResponse = esClient.search(s -> s
                    .index(INDEX_NAME)
                    .query(q -> q
                            .match(m -> m
                                    .field("content")
                                    .query(FieldValue.of(query))
                            )
                    )
                    .size(5), Object.class);

            // 提取返回结果
            for (Hit<Object> hit : searchResponse.hits().hits()) {
                // Holds at most 5 hits in score order. Each entry is the hit's document id.
                results.add(hit.id());
            }
        } catch (IOException e) {
            // 捕获并记录异常
            log.error("搜索时发生异常：", e);
        }
        return results;
    }
}
