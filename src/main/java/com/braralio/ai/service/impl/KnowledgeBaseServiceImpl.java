/*
 * Answers a question from the local knowledge table: it looks up a KnowledgeEntry through the
 * mapper and wraps its answer in an Optional.
 */
package com.braralio.ai.service.impl;

import com.braralio.ai.mapper.KnowledgeBaseMapper;
import com.braralio.ai.model.KnowledgeEntry;
import com.braralio.ai.service.KnowledgeBaseService;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class KnowledgeBaseServiceImpl implements KnowledgeBaseService {

    @Autowired
    private KnowledgeBaseMapper knowledgeBaseMapper;

    /**
     * 查询本地数据库获取答案。
     *
     * @param question 问题
     * @return Optional<String> 答案
     */
    @Override
    public Optional<String> queryLocalDatabase(String question) {
        KnowledgeEntry entry = knowledgeBaseMapper.findByQuestion(question);
        // No entry gives Optional.empty(). A found entry must have a non-null answer, because
        // Optional.of throws NullPointerException on null.
        return entry != null ? Optional.of(entry.getAnswer()) : Optional.empty();
    }
}
