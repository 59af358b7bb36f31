/*
 * The test learns the new tenant's id only by scanning getAll for its unique name. It then expects
 * the server's own nine-digit id in place of the id it sent, and after delete expects the tenant
 * to be gone from both getById and getAll.
 */
package com.braralio.ai.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 租户的创建、查询、更新与逻辑删除
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class TenantControllerTest extends ApiTestBase {

    /**
     * Returns the id of the first tenant in getAll whose tenantName equals name, or null when none
     * does. path() yields a missing node, whose text is empty, so entries without tenantName are
     * skipped instead of throwing.
     */
    private String findIdByName(String name) throws Exception {
        for (JsonNode tenant : post("/api/tenant/getAll", Map.of()).get("data")) {
            if (name.equals(tenant.path("tenantName").asText())) {
                return tenant.get("id").asText();
            }
        }
        return null;
    }

    @Test
    void createLookupUpdateDelete() throws Exception {
        String name = "租户-" + uid;
        assertThat(post("/api/tenant/create", Map.of("id", "1", "tenantName", name)).get("code").asText()).isEqualTo("200");
        String id = findIdByName(name);
        // The request sent id "1", yet the test expects the stored id to be nine digits with no
        // leading zero, so the supplied id must not be used.
        assertThat(id).matches("[1-9][0-9]{8}");

        post("/api/tenant/update", Map.of("id", id, "tenantName", name + "-新"));
        assertThat(post("/api/tenant/getById", Map.of("id", id)).at("/data/tenantName").asText()).isEqualTo(name + "-新");

        post("/api/tenant/delete", Map.of("id", id));
        assertThat(post("/api/tenant/getById", Map.of("id", id)).get("code").asText()).isEqualTo("404");
        // Deletion must also drop the renamed tenant from getAll, not only from getById.
        assertThat(findIdByName(name + "-新")).isNull();
    }
}
