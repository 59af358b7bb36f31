/*
 * MyBatis mapper that reads KnowledgeEntry rows by question text, by numeric id, or all at once.
 */
package com.braralio.ai.mapper;

import com.braralio.ai.model.KnowledgeEntry;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface KnowledgeBaseMapper {
    KnowledgeEntry findByQuestion(String question);
    List<KnowledgeEntry> findAll();
    KnowledgeEntry findById(long id);
}
