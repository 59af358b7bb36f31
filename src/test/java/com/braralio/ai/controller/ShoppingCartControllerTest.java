/*
 * Drives the shopping cart API with the helpers inherited from ApiTestBase and checks results over
 * HTTP and, once, straight from the shopping_cart table. The first test covers listing, updating a
 * line, deleting a single line, batch-deleting by product and clearing the cart. The second shows
 * that adding a product already in the cart merges into the existing line and checks stock against
 * the combined quantity. The third expects a zero quantity to be refused.
 */
package com.braralio.ai.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class ShoppingCartControllerTest extends ApiTestBase {

    @Test
    void addListUpdateAndDelete() throws Exception {
        long a = product(10, 1);
        long b = product(10, 1);
        long lineA = addToCart(uid, a, 1).get("data").get("id").asLong();
        addToCart(uid, b, 2);
        assertEquals(2, get("/api/shopping-cart/" + uid).get("data").size());

        assertEquals("200", post("/api/shopping-cart/update", Map.of("id", lineA, "quantity", 3)).get("code").asText());
        // The update reply is checked only for its code, so the row is read through JDBC to
        // confirm that quantity 3 was stored.
        assertEquals(3, jdbc.queryForObject("SELECT quantity FROM shopping_cart WHERE id = ?", Integer.class, lineA));
        assertEquals("200", post("/api/shopping-cart/delete", Map.of("id", lineA)).get("code").asText());
        // batch-delete removes by user id and product ids rather than by line id. After lineA was
        // deleted, b was the only line left, so the cart must now be empty.
        assertEquals("200", post("/api/shopping-cart/batch-delete",
                Map.of("userId", uid, "productIds", List.of(b))).get("code").asText());
        assertEquals(0, get("/api/shopping-cart/" + uid).get("data").size());

        // A fresh line is added so that clear has something to remove.
        addToCart(uid, a, 1);
        assertEquals("200", post("/api/shopping-cart/clear", Map.of("userId", uid)).get("code").asText());
        assertEquals(0, get("/api/shopping-cart/" + uid).get("data").size());
    }

    @Test
    void secondAddMergesAndChecksStockOnTheSum() throws Exception {
        long p = product(4, 1);
        long line = addToCart(uid, p, 3).get("data").get("id").asLong();
        // 3 already in the cart plus 2 makes 5, over the 4 the product was created with, so this
        // add must be refused with 库存不足.
        JsonNode tooMany = addToCart(uid, p, 2);
        assertEquals("400", tooMany.get("code").asText());
        assertEquals("库存不足", tooMany.get("message").asText());

        // 3 plus 1 makes exactly 4, which is accepted. It must merge into the same line: same id,
        // one cart entry, quantity 4.
        JsonNode merged = addToCart(uid, p, 1).get("data");
        assertEquals(line, merged.get("id").asLong());
        JsonNode cart = get("/api/shopping-cart/" + uid).get("data");
        assertEquals(1, cart.size());
        assertEquals(4, cart.get(0).get("quantity").asInt());
    }

    @Test
    void addWithZeroQuantityIsRejected() throws Exception {
        // A quantity of 0 gives code 400, even though the product has stock.
        assertEquals("400", addToCart(uid, product(4, 1), 0).get("code").asText());
    }
}
