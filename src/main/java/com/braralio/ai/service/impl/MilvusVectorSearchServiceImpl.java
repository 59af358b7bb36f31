package com.braralio.ai.service.impl;

import com.braralio.ai.mapper.KnowledgeBaseMapper;
import com.braralio.ai.service.BaichuanApiService;
import com.braralio.ai.service.MilvusVectorSearchService;

import io.milvus.client.MilvusServiceClient;
import io.milvus.common.clientenum.ConsistencyLevelEnum;
import io.milvus.grpc.SearchResults;
import io.milvus.param.MetricType;
import io.milvus.param.R;
import io.milvus.param.dml.SearchParam;
import io.milvus.response.SearchResultsWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MilvusVectorSearchServiceImpl implements MilvusVectorSearchService {
    private static final Logger log = LoggerFactory.getLogger(MilvusVectorSearchServiceImpl.class);

    @Autowired
    private MilvusServiceClient milvusClient;

    @Autowired
    private KnowledgeBaseMapper knowledgeBaseMapper;

    @Autowired
    private BaichuanApiService baichuanApiService;

    private static final String COLLECTION_NAME = "medical_knowledge";
    private static final String VECTOR_FIELD_NAME = "field1";

    /**
     * Embeds the query, searches the medical_knowledge collection and returns the stored answer of
     * the first hit whose L2 distance is below 0.8. The result is empty when the search fails or no
     * hit passes the threshold.
     */
    @Override
    public Optional<String> search(String query) {
        // 构造查询向量为 List<List<Float>>
        float[] queryVector = textToVector(query);
        // Only one query vector is sent, so the results hold a single result set, at index 0.
        List<List<Float>> targetVectors = Collections.singletonList(toFloatList(queryVector));

        SearchParam searchParam = SearchParam.newBuilder()
                .withCollectionName(COLLECTION_NAME)
                .withMetricType(MetricType.L2) // 使用 L2 距离度量
                .withTopK(10)                  // 返回前10个结果
                .withVectors(targetVectors)    // 传入目标向量
                .withVectorFieldName(VECTOR_FIELD_NAME)
                .withConsistencyLevel(ConsistencyLevelEnum.EVENTUALLY)
                .withParams("{\"nprobe\":10,\"offset\":2, \"limit\":3}")
                .build();

        R<SearchResults> response = milvusClient.search(searchParam);

        // A failed search is logged and reported as empty instead of throwing, so callers cannot
        // tell it from "no match".
        if (!response.getStatus().equals(R.Status.Success)) {
            log.error("Milvus 搜索失败: {}", response.getException().getMessage());
            return Optional.empty();
        }

        SearchResultsWrapper wrapper = new SearchResultsWrapper(response.getData().getResults());
        log.debug("Milvus 搜索结果:");
        for (int i = 0; i < targetVectors.size(); i++) {
            List<SearchResultsWrapper.IDScore> scores = wrapper.getIDScore(i);
            for (SearchResultsWrapper.IDScore score : scores) {
                log.debug("ID: {}, L2 距离: {}", score.getLongID(), score.getScore());
                // Hits are checked in the order Milvus returns them, nearest first; the first with
                // an L2 distance below 0.8 wins (a smaller distance is a closer match).
                if (score.getScore() < 0.8) {
                    // The Milvus ID is used directly as the knowledge base key, so the two stores
                    // must share IDs.
                    return Optional.of(knowledgeBaseMapper.findById(score.getLongID()).getAnswer());
                }
            }
        }
        return Optional.empty();
    }

    /**
     * 将输入文本转换为向量
     *
     * @param text 输入的文本
     * @return 转换后的向量表示
     */
    private float[] textToVector(String text) {
        // 调用 BaichuanApiService 来获取文本的向量表示
        return baichuanApiService.vectorizeText(text);
    }

    /**
     * 将 float[] 转换为 List<Float>
     *
     * @param array float 数组
     * @return 转换后的 List<Float>
     */
    private List<Float> toFloatList(float[] array) {
        // Each float is boxed because SearchParam takes List<List<Float>>. An empty array gives an
        // empty list.
        List<Float> floatList = new ArrayList<>();
        for (float v : array) {
            floatList.add(v);
        }
        return floatList;
    }
}
