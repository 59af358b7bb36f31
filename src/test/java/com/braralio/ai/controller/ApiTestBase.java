/*
 * Shared helpers for controller tests that run against the full application. Requests go through
 * MockMvc, response bodies are parsed into JSON trees with the injected ObjectMapper, and
 * JdbcTemplate reads columns directly to check side effects. Each test instance gets a random uid
 * such as "t3f2a9c1b". The product and cart helpers put it into names and codes, so filters only
 * see rows created by that test.
 */
package com.braralio.ai.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * 接口测试的公共方法：发请求、读响应、建商品与购物车项
 */
abstract class ApiTestBase {

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected ObjectMapper om;

    @Autowired
    protected JdbcTemplate jdbc;

    // 每个测试一个唯一用户/编码后缀，测试之间不依赖库中已有数据
    protected final String uid = "t" + UUID.randomUUID().toString().substring(0, 8);

    protected JsonNode post(String url, Object body) throws Exception {
        return call(MockMvcRequestBuilders.post(url).contentType(MediaType.APPLICATION_JSON)
                .content(om.writeValueAsString(body)));
    }

    protected JsonNode get(String url) throws Exception {
        return call(MockMvcRequestBuilders.get(url));
    }

    private JsonNode call(RequestBuilder request) throws Exception {
        // The body is decoded as UTF-8 so Chinese messages compare correctly. The HTTP status is
        // not read; tests check the code field in the body instead.
        return om.readTree(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /** 建一个单价 12.50 的商品，返回其 id */
    protected long product(int stock, int status) throws Exception {
        // Category and type are "C" and "T" plus uid, so category and type lookups match only this
        // test's products.
        JsonNode r = post("/api/product", Map.of("productName", "测试商品" + uid, "categoryCode", "C" + uid,
                "productType", "T" + uid, "price", 12.5, "stockQuantity", stock, "status", status));
        // If creation is not accepted, the failure message shows the whole response.
        assertEquals("200", r.get("code").asText(), r.toString());
        return r.get("data").get("id").asLong();
    }

    protected JsonNode addToCart(String userId, long productId, int quantity) throws Exception {
        return post("/api/shopping-cart/add", Map.of("userId", userId, "productId", productId, "quantity", quantity));
    }

    protected int column(String column, long productId) {
        // The value is unboxed to int, so a NULL column makes this call fail.
        return jdbc.queryForObject("SELECT " + column + " FROM product WHERE id = ?", Integer.class, productId);
    }
}
