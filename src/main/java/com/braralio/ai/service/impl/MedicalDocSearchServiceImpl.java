/*
 * Builds medical search results from two local sources, falls back to a generated answer, and
 * stores new documents with an embedding. Search merges keyword rows from MedicalDocMapper with
 * rows reloaded by the ids that ElasticSearchService returns, deduplicating them in a HashSet.
 * DashScopeService is asked only when both sources give nothing, and its reply comes back as an
 * unsaved MedicalDoc. Saving asks BaichuanApiService for a vector of the content and stores it as
 * a JSON array string next to the title and content.
 */
package com.braralio.ai.service.impl;

import com.braralio.ai.mapper.MedicalDocMapper;
import com.braralio.ai.model.MedicalDoc;
import com.braralio.ai.service.BaichuanApiService;
import com.braralio.ai.service.DashScopeService;
import com.braralio.ai.service.ElasticSearchService;
import com.braralio.ai.service.MedicalDocSearchService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 实现功能：
 * 1.在MySQL数据库中进行匹配查找，
 * 2.再在ElasticSearch进行匹配查找，
 * 3.如果都没数据，就去问AI，把AI的回答作为结果返回
 * 4.AI供应商使用阿里云。
 * 总结：优先到本地库文件中查找，本地找不到去问AI。
 */
@Service
public class MedicalDocSearchServiceImpl implements MedicalDocSearchService {
    /**
     * 注入医学文档Mapper
     */
    @Autowired
    private MedicalDocMapper medicalDocMapper;

    /**
     * 注入ElasticSearch服务
     */
    @Autowired
    private ElasticSearchService elasticSearchService;

    /**
     * 注入百川API服务
     */
    @Autowired
    private BaichuanApiService baichuanApiService;

    /***
     * 注入AI供应商:通义千问
     */
    @Autowired
    private DashScopeService dashScopeService;

    /**
     * 注入Redis模板
     */
    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * Jackson对象映射器
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * 搜索医学文档
     *
     * @param query 查询字符串
     * @return 医学文档列表
     */
    @Override
    public List<MedicalDoc> searchMedicalDocs(String query) {
        // Duplicates are removed through MedicalDoc's equals and hashCode. A row found by both
        // sources appears once only if those methods treat the two loaded objects as equal.
        Set<MedicalDoc> results = new HashSet<>();
        // 先查询MySQL数据库
        results.addAll(medicalDocMapper.searchByKeyword(query));
        // 再查询ElasticSearch
        List<String> esResults = elasticSearchService.searchMedicalDocs(query);
        // A blank query makes the Elasticsearch service throw IllegalArgumentException, which
        // leaves this method after the keyword lookup has already run.
        for (String esResult : esResults) {
            try {
                // Elasticsearch ids must be numeric database ids: "42" loads row 42, while "abc"
                // throws NumberFormatException and is skipped after its stack trace is printed.
                MedicalDoc doc = medicalDocMapper.findById(Long.parseLong(esResult));
                // An id with no matching row returns null and is ignored.
                if (doc != null) {
                    results.add(doc);
                }
            } catch (NumberFormatException e) {
                // 捕获并打印异常
                e.printStackTrace();
            }
        }
        // The fallback doc has the query as its title, the answer as its content and no id, and it
        // is not stored.
        if (results.isEmpty()) {
            // 本地没有数据时询问AI(使用阿里云API)
            String answer = dashScopeService.generateResponse(query);
            MedicalDoc doc = new MedicalDoc();
            doc.setTitle(query);
            doc.setContent(answer);
            results.add(doc);
        }
        // Copied into a list in HashSet iteration order, not in source order.
        return new ArrayList<>(results);
    }

    /**
     * 保存医学文档
     *
     * @param title   文档标题
     * @param content 文档内容
     */
    @Override
    public void saveMedicalDoc(String title, String content) {
        MedicalDoc doc = new MedicalDoc();
        doc.setTitle(title);
        doc.setContent(content);
        // Vectorizing happens before the try, so any exception from it propagates and nothing is
        // inserted.
        float[] vector = baichuanApiService.vectorizeText(content);
        try {
            // 将向量序列化为JSON字符串
            String jsonVector = objectMapper.writeValueAsString(vector);
            // Jackson writes the float array as a JSON array, for example [0.5,1.25].
            doc.setEmbedding(jsonVector);
            // Runs only when serialization succeeds. On JsonProcessingException the document is
            // dropped, the trace is printed, and the caller gets no signal.
            medicalDocMapper.insertMedicalDoc(doc);
        } catch (JsonProcessingException e) {
            // 捕获并打印JSON序列化异常
            e.printStackTrace();
        }

    }
}
