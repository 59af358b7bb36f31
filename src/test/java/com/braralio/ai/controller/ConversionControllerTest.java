/*
 * Tests the conversation endpoints, all called by POST with JSON bodies. The test creates a
 * conversation for the test's uid, reads it by id, renames it, lists it by user and in full, then
 * deletes it. After deletion, lookup by id reports code 404 and both lists drop it. A create
 * without a userId is answered with code 400.
 */
package com.braralio.ai.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 会话：创建时取 Coze 会话ID，查询、更新与逻辑删除
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class ConversionControllerTest extends ApiTestBase {

    @Test
    void createLookupUpdateDelete() throws Exception {
        JsonNode created = post("/api/conversion/create", Map.of("conversionName", "问诊", "userId", uid));
        // at returns a missing node rather than null, so an absent id turns into a blank string
        // and fails the next check.
        String id = created.at("/data/id").asText();
        assertThat(id).isNotBlank();

        Map<String, String> byId = Map.of("id", id);
        assertThat(post("/api/conversion/getById", byId).at("/data/userId").asText()).isEqualTo(uid);
        post("/api/conversion/update", Map.of("id", id, "conversionName", "复诊"));
        JsonNode mine = post("/api/conversion/getByUserId", Map.of("userId", uid)).get("data");
        // uid is unique to this test instance, so exactly one conversation belongs to this user.
        assertThat(mine).hasSize(1);
        assertThat(mine.get(0).get("conversionName").asText()).isEqualTo("复诊");
        assertThat(post("/api/conversion/getAll", Map.of()).get("data").findValuesAsText("id")).contains(id);

        post("/api/conversion/delete", byId);
        assertThat(post("/api/conversion/getById", byId).get("code").asText()).isEqualTo("404");
        assertThat(post("/api/conversion/getByUserId", Map.of("userId", uid)).get("data")).isEmpty();
        assertThat(post("/api/conversion/getAll", Map.of()).get("data").findValuesAsText("id")).doesNotContain(id);
    }

    @Test
    void createWithoutUserIdIsRefused() throws Exception {
        assertThat(post("/api/conversion/create", Map.of("conversionName", "问诊")).get("code").asText()).isEqualTo("400");
    }
}
