/*
 * Tests the service merchant config HTTP API end to end against a running server. One test creates
 * a record, reads it back four ways, updates its name and status, deletes it and expects 404. The
 * other expects 400 for a create without organId. Requests go through the post and get helpers
 * inherited from ApiTestBase, and each reply is read through its code and data fields.
 */
package com.braralio.ai.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class ServiceMerchantConfigControllerTest extends ApiTestBase {

    private static final String BASE = "/api/service-merchant-config";

    @Test
    void createFindUpdateAndDelete() throws Exception {
        // nextInt excludes its upper bound, so the organ id falls between 100000000 and
        // Integer.MAX_VALUE - 1. A range this wide makes it unlikely that the lookup by organ id
        // finds some other record.
        int organId = ThreadLocalRandom.current().nextInt(100_000_000, Integer.MAX_VALUE);
        JsonNode created = post(BASE, Map.of("organId", organId, "appCode", "A" + uid, "applyName", "微信",
                "xremark", "备注")).get("data");
        long id = created.get("xid").asLong();
        assertTrue(id > 0);
        // The request sends no status, so this checks that a new record starts at status 1.
        assertEquals(1, created.get("status").asInt());
        assertEquals("备注", created.get("xremark").asText());
        assertTrue(created.hasNonNull("xcreateTime"));

        assertEquals("A" + uid, get(BASE + "/" + id).get("data").get("appCode").asText());
        assertEquals(id, get(BASE + "/organ/" + organId).get("data").get("xid").asLong());
        assertEquals(id, get(BASE + "/app/A" + uid).get("data").get("xid").asLong());
        // findValuesAsText collects appCode from every element of the list, so this proves only
        // that the new record is somewhere in it.
        assertTrue(get(BASE).get("data").findValuesAsText("appCode").contains("A" + uid));

        JsonNode updated = post(BASE + "/update", Map.of("xid", id, "applyName", "支付宝")).get("data");
        assertEquals("支付宝", updated.get("applyName").asText());
        // The update body carries only xid and applyName, so an unchanged appCode shows that
        // fields left out are kept rather than cleared.
        assertEquals("A" + uid, updated.get("appCode").asText());
        assertEquals("200", post(BASE + "/update-status", Map.of("xid", id, "status", 0)).get("code").asText());
        assertEquals(0, get(BASE + "/" + id).get("data").get("status").asInt());

        assertEquals("200", post(BASE + "/delete", Map.of("xid", id)).get("code").asText());
        // Both the delete and the lookup after it report their outcome in the body's code field,
        // as strings.
        assertEquals("404", get(BASE + "/" + id).get("code").asText());
    }

    @Test
    void createWithoutOrganIsRejected() throws Exception {
        // Only appCode is sent; the missing organId must yield code 400.
        assertEquals("400", post(BASE, Map.of("appCode", "A" + uid)).get("code").asText());
    }
}
