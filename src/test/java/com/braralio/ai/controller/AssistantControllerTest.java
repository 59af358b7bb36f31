/*
 * End-to-end tests of the medical assistant endpoints, run against the running application, its
 * database and Elasticsearch. One test adds a document, checks that an embedding array was stored,
 * and finds that same saved document by keyword. One writes a document straight into Elasticsearch
 * and checks that the hit is resolved to the stored row. One searches for text that matches
 * nothing and expects a single unsaved answer document.
 */
package com.braralio.ai.controller;

import static org.assertj.core.api.Assertions.assertThat;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 医学助手：添加文档（百川向量入库），关键词搜索与 Elasticsearch 命中，本地无结果时由 DashScope 回答
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class AssistantControllerTest extends ApiTestBase {

    @Autowired
    private ElasticsearchClient es;

    @Test
    void addedDocIsFoundInMariaDbWithoutAskingDashScope() throws Exception {
        String keyword = "kw" + uid;
        JsonNode added = post("/api/assist/addMedicalDoc", Map.of("title", "高血压", "content", "高血压 " + keyword + " 低盐饮食"));
        assertThat(added.get("code").asText()).isEqualTo("200");
        String embedding = jdbc.queryForObject(
                "SELECT embedding FROM medical_doc WHERE content LIKE ?", String.class, "%" + keyword + "%");
        // The embedding column holds a JSON array; a size above zero shows the text was vectorized
        // before saving.
        assertThat(om.readTree(embedding).size()).isGreaterThan(0);

        JsonNode docs = post("/api/assist/searchMedicalDocs", Map.of("query", keyword)).get("data");
        // The uid in the keyword makes this exactly one match, whatever other tests have stored.
        assertThat(docs).hasSize(1);
        // 本地命中时不生成 AI 文档：返回的是已保存的文档（有ID）
        assertThat(docs.get(0).get("id").isNull()).isFalse();
        assertThat(docs.get(0).get("title").asText()).isEqualTo("高血压");
    }

    @Test
    void elasticsearchHitIsReadAsDocId() throws Exception {
        String content = "吸入剂b" + uid + "，吸入剂a" + uid;
        post("/api/assist/addMedicalDoc", Map.of("title", "哮喘", "content", content));
        // The row id is read back so that the Elasticsearch document id points at the same row.
        long id = jdbc.queryForObject("SELECT id FROM medical_doc WHERE content = ?", Long.class, content);
        // 索引由外部写入：库中 LIKE 匹配不到 "a… b…"，Elasticsearch 按词项能匹配到
        es.index(i -> i.index("medical_docs").id(String.valueOf(id)).document(Map.of("title", "哮喘", "content", content)));

        JsonNode docs = post("/api/assist/searchMedicalDocs", Map.of("query", "a" + uid + " b" + uid)).get("data");
        assertThat(docs).hasSize(1);
        assertThat(docs.get(0).get("id").asLong()).isEqualTo(id);
        assertThat(docs.get(0).get("title").asText()).isEqualTo("哮喘");
    }

    @Test
    void queryNothingMatchesIsAnsweredByDashScope() throws Exception {
        String query = "nomatch" + uid;
        JsonNode docs = post("/api/assist/searchMedicalDocs", Map.of("query", query)).get("data");
        assertThat(docs).hasSize(1);
        // A null id marks the answer as generated rather than saved, and the title echoes the
        // query. The content is nonblank even if DashScope fails, since its service returns a
        // fallback sentence then.
        assertThat(docs.get(0).get("id").isNull()).isTrue();
        assertThat(docs.get(0).get("title").asText()).isEqualTo(query);
        assertThat(docs.get(0).get("content").asText()).isNotBlank();
    }
}
