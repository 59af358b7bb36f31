package com.braralio.ai.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 医学助手：添加文档（百川向量入库），关键词搜索，本地无结果时由 DashScope 回答
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class AssistantControllerTest extends ApiTestBase {

    @Test
    void addedDocIsFoundInMariaDbWithoutAskingDashScope() throws Exception {
        String keyword = "kw" + uid;
        JsonNode added = post("/api/assist/addMedicalDoc", Map.of("title", "高血压", "content", "高血压 " + keyword + " 低盐饮食"));
        assertThat(added.get("code").asText()).isEqualTo("200");
        String embedding = jdbc.queryForObject(
                "SELECT embedding FROM medical_doc WHERE content LIKE ?", String.class, "%" + keyword + "%");
        assertThat(om.readTree(embedding).size()).isGreaterThan(0);

        JsonNode docs = post("/api/assist/searchMedicalDocs", Map.of("query", keyword)).get("data");
        assertThat(docs).hasSize(1);
        // 本地命中时不生成 AI 文档：返回的是已保存的文档（有ID）
        assertThat(docs.get(0).get("id").isNull()).isFalse();
        assertThat(docs.get(0).get("title").asText()).isEqualTo("高血压");
    }

    @Test
    void queryNothingMatchesIsAnsweredByDashScope() throws Exception {
        String query = "nomatch" + uid;
        JsonNode docs = post("/api/assist/searchMedicalDocs", Map.of("query", query)).get("data");
        assertThat(docs).hasSize(1);
        assertThat(docs.get(0).get("id").isNull()).isTrue();
        assertThat(docs.get(0).get("title").asText()).isEqualTo(query);
        assertThat(docs.get(0).get("content").asText()).isNotBlank();
    }
}
