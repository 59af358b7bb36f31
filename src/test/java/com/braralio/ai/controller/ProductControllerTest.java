/*
 * Exercises the product endpoints on one product created by the base helper. The test reads its
 * generated code from the database and fetches its detail. It filters the list and looks it up by
 * category and type. It updates price, status and stock by code, then deletes it. It also checks
 * defaults set on create (unit 件, a code starting with PROD), that an update carrying only price
 * keeps the name, and that a create without categoryCode gets code 400.
 */
package com.braralio.ai.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * RANDOM_PORT starts a real server, although the requests here still go through MockMvc.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class ProductControllerTest extends ApiTestBase {

    @Test
    void createFindUpdateAndDelete() throws Exception {
        long id = product(10, 1);
        String code = jdbc.queryForObject("SELECT product_code FROM product WHERE id = ?", String.class, id);
        assertTrue(code.startsWith("PROD"));
        assertEquals("件", get("/api/product/detail?productCode=" + code).get("data").get("unit").asText());

        JsonNode list = get("/api/product?categoryCode=C" + uid + "&status=1&keyword=" + uid + "&page=0&size=5");
        assertEquals(id, list.get("data").get(0).get("id").asLong());
        assertEquals(1, get("/api/product/category/C" + uid).get("data").size());
        assertEquals(1, get("/api/product/type/T" + uid).get("data").size());
        // Same category, but a keyword that matches nothing gives an empty list, so the keyword
        // filter is applied together with category.
        assertEquals(0, get("/api/product?categoryCode=C" + uid + "&keyword=nothing").get("data").size());

        JsonNode updated = post("/api/product/update", Map.of("productCode", code, "price", 9.9)).get("data");
        assertEquals(9.9, updated.get("price").asDouble());
        assertEquals("测试商品" + uid, updated.get("productName").asText());
        assertEquals("200", post("/api/product/update-status", Map.of("productCode", code, "status", 0)).get("code").asText());
        assertEquals("200", post("/api/product/update-stock", Map.of("productCode", code, "stockQuantity", 7)).get("code").asText());
        // Status and stock are read from the table to show that both updates changed the row, not
        // just that they returned 200.
        assertEquals(0, column("status", id));
        assertEquals(7, column("stock_quantity", id));

        assertEquals("200", post("/api/product/delete", Map.of("productCode", code)).get("code").asText());
        assertEquals("404", get("/api/product/detail?productCode=" + code).get("code").asText());
    }

    @Test
    void createWithoutCategoryIsRejected() throws Exception {
        JsonNode r = post("/api/product", Map.of("productName", "无分类", "productType", "GOODS", "price", 1));
        assertEquals("400", r.get("code").asText());
    }
}
