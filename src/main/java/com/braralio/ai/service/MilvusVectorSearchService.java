package com.braralio.ai.service;

import java.util.Optional;

public interface MilvusVectorSearchService {
    /**
     * 在 Milvus 向量数据库中进行搜索，根据用户输入的问题查找相关的医学信息。
     *
     * @param prompt 用户输入的问题
     * @return 如果找到相关信息，返回该信息；如果未找到，返回空的 Optional
     */
    Optional<String> search(String prompt);
}
