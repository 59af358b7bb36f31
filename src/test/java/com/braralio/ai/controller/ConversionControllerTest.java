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
import org.springframework.test.web.servlet.MockMvc;

/**
 * 会话：创建时取 Coze 会话ID，查询、更新与逻辑删除
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class ConversionControllerTest {

    @Autowired
    private MockMvc mockMvc;

    private final ObjectMapper objectMapper = new ObjectMapper();

    private JsonNode call(String path, String body) throws Exception {
        String json = mockMvc.perform(post("/api/conversion/" + path).contentType(MediaType.APPLICATION_JSON).content(body))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return objectMapper.readTree(json);
    }

    @Test
    void createLookupUpdateDelete() throws Exception {
        String userId = "user-" + UUID.randomUUID();
        JsonNode created = call("create", "{\"conversionName\":\"问诊\",\"userId\":\"" + userId + "\"}");
        String id = created.at("/data/id").asText();
        assertThat(id).isNotBlank();

        String byId = "{\"id\":\"" + id + "\"}";
        assertThat(call("getById", byId).at("/data/userId").asText()).isEqualTo(userId);
        call("update", "{\"id\":\"" + id + "\",\"conversionName\":\"复诊\"}");
        JsonNode mine = call("getByUserId", "{\"userId\":\"" + userId + "\"}").get("data");
        assertThat(mine).hasSize(1);
        assertThat(mine.get(0).get("conversionName").asText()).isEqualTo("复诊");
        assertThat(call("getAll", "{}").get("data").findValuesAsText("id")).contains(id);

        call("delete", byId);
        assertThat(call("getById", byId).get("code").asText()).isEqualTo("404");
        assertThat(call("getByUserId", "{\"userId\":\"" + userId + "\"}").get("data")).isEmpty();
        assertThat(call("getAll", "{}").get("data").findValuesAsText("id")).doesNotContain(id);
    }

    @Test
    void createWithoutUserIdIsRefused() throws Exception {
        assertThat(call("create", "{\"conversionName\":\"问诊\"}").get("code").asText()).isEqualTo("400");
    }
}
