/*
 * Searchable medical document with id, title, body text and an embedding vector kept as a JSON
 * array string; equality and hashing ignore the embedding.
 */
package com.braralio.ai.model;

import java.util.Objects;

/**
 * 医学文档模型
 */
public class MedicalDoc {
    // 文档ID
    private Long id;
    // 标题
    private String title;
    // 内容
    private String content;
    // 向量（JSON 数组）
    private String embedding;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Kept as a String, so nothing here checks that it is valid JSON or of any particular length.
     */
    public String getEmbedding() {
        return embedding;
    }

    public void setEmbedding(String embedding) {
        this.embedding = embedding;
    }


    /**
     * 以ID、标题和内容判断是否同一文档，搜索结果在 HashSet 中据此去重
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MedicalDoc)) {
            return false;
        }
        MedicalDoc other = (MedicalDoc) o;
        // Objects.equals treats two null ids as equal, so two unsaved documents with the same
        // title and content collapse into one HashSet entry.
        return Objects.equals(id, other.id) && Objects.equals(title, other.title)
                && Objects.equals(content, other.content);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the three fields equals compares, keeping the equals and hashCode
        // contract; copies differing only in embedding hash alike.
        return Objects.hash(id, title, content);
    }
}
