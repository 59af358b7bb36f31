package com.braralio.ai.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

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
 * 租户的创建、查询、更新与逻辑删除
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class TenantControllerTest {

    @Autowired
    private MockMvc mockMvc;

    private final ObjectMapper objectMapper = new ObjectMapper();

    private JsonNode call(String path, String body) throws Exception {
        String json = mockMvc.perform(post("/api/tenant/" + path).contentType(MediaType.APPLICATION_JSON).content(body))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return objectMapper.readTree(json);
    }

    private String findIdByName(String name) throws Exception {
        for (JsonNode tenant : call("getAll", "{}").get("data")) {
            if (name.equals(tenant.path("tenantName").asText())) {
                return tenant.get("id").asText();
            }
        }
        return null;
    }

    @Test
    void createLookupUpdateDelete() throws Exception {
        String name = "租户-" + UUID.randomUUID();
        assertThat(call("create", "{\"id\":\"1\",\"tenantName\":\"" + name + "\"}").get("code").asText()).isEqualTo("200");
        String id = findIdByName(name);
        assertThat(id).matches("[1-9][0-9]{8}");

        call("update", "{\"id\":\"" + id + "\",\"tenantName\":\"" + name + "-新\"}");
        assertThat(call("getById", "{\"id\":\"" + id + "\"}").at("/data/tenantName").asText()).isEqualTo(name + "-新");

        call("delete", "{\"id\":\"" + id + "\"}");
        mockMvc.perform(post("/api/tenant/getById").contentType(MediaType.APPLICATION_JSON).content("{\"id\":\"" + id + "\"}"))
                .andExpect(jsonPath("$.code").value("404"));
        assertThat(findIdByName(name + "-新")).isNull();
    }
}
