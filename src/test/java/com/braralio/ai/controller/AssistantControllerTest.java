package com.braralio.ai.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 医学助手：添加文档（百川向量入库），关键词搜索，本地无结果时由 DashScope 回答
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class AssistantControllerTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private final ObjectMapper objectMapper = new ObjectMapper();

    private JsonNode call(String path, String body) throws Exception {
        String json = mockMvc.perform(post("/api/assist/" + path).contentType(MediaType.APPLICATION_JSON).content(body))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return objectMapper.readTree(json);
    }

    @Test
    void addedDocIsFoundInMariaDbWithoutAskingDashScope() throws Exception {
        String keyword = "kw" + UUID.randomUUID().toString().replace("-", "");
        JsonNode added = call("addMedicalDoc", "{\"title\":\"高血压\",\"content\":\"高血压 " + keyword + " 低盐饮食\"}");
        assertThat(added.get("code").asText()).isEqualTo("200");
        String embedding = jdbcTemplate.queryForObject(
                "SELECT embedding FROM medical_doc WHERE content LIKE ?", String.class, "%" + keyword + "%");
        assertThat(objectMapper.readTree(embedding).size()).isGreaterThan(0);

        JsonNode docs = call("searchMedicalDocs", "{\"query\":\"" + keyword + "\"}").get("data");
        assertThat(docs).hasSize(1);
        // 本地命中时不生成 AI 文档：返回的是已保存的文档（有ID）
        assertThat(docs.get(0).get("id").isNull()).isFalse();
        assertThat(docs.get(0).get("title").asText()).isEqualTo("高血压");
    }

    @Test
    void queryNothingMatchesIsAnsweredByDashScope() throws Exception {
        String query = "nomatch" + UUID.randomUUID().toString().replace("-", "");
        JsonNode docs = call("searchMedicalDocs", "{\"query\":\"" + query + "\"}").get("data");
        assertThat(docs).hasSize(1);
        assertThat(docs.get(0).get("id").isNull()).isTrue();
        assertThat(docs.get(0).get("title").asText()).isEqualTo(query);
        assertThat(docs.get(0).get("content").asText()).isNotBlank();
    }
}
