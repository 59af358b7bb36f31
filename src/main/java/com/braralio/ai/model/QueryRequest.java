/*
 * Request body holding one search string, which may be null or empty.
 */
package com.braralio.ai.model;

/**
 * 搜索请求
 */
public class QueryRequest {
    // 查询关键词
    private String query;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

}
