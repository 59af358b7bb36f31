/*
 * End-to-end order tests built on the base helpers: products with a chosen stock and status, cart
 * lines, and direct SQL reads of stock, sales count and order status. One test follows an order
 * from cart through pay, ship, complete and delete. Others check the state rules: pay and cancel
 * from PENDING only, ship after pay, and complete only from SHIPPED or DELIVERED. They also check
 * that cancel returns stock, that stock -1 never changes, and that rejected creates leave stock
 * and carts untouched.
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
class ProductOrderControllerTest extends ApiTestBase {

    private JsonNode orderDirect(long productId, int quantity) throws Exception {
        return post("/api/product-order/create", Map.of("userId", uid,
                "items", List.of(Map.of("productId", productId, "quantity", quantity))));
    }

    /**
     * Every action sends paymentMethod WECHAT, even those other than pay; only the response code
     * is returned.
     */
    private String act(String action, String orderNo) throws Exception {
        return post("/api/product-order/" + action, Map.of("orderNo", orderNo, "paymentMethod", "WECHAT"))
                .get("code").asText();
    }

    private String status(String orderNo) {
        return jdbc.queryForObject("SELECT order_status FROM product_order WHERE order_no = ?", String.class, orderNo);
    }

    @Test
    void orderFromCartPayShipCompleteAndDelete() throws Exception {
        long a = product(10, 1);
        long b = product(5, 1);
        long lineA = addToCart(uid, a, 2).get("data").get("id").asLong();
        long lineB = addToCart(uid, b, 1).get("data").get("id").asLong();

        JsonNode order = post("/api/product-order/create", Map.of("userId", uid, "cartIds", List.of(lineA, lineB),
                "contactName", "张三", "shippingAddress", "测试路1号")).get("data");
        assertEquals("PENDING", order.get("orderStatus").asText());
        // Worked total: 2 × 12.50 + 1 × 12.50 = 37.50, with nothing added or taken off.
        assertEquals(37.5, order.get("payAmount").asDouble());
        assertEquals(2, order.get("orderItems").size());
        String no = order.get("orderNo").asText();
        // Product a started at 10 and 2 were ordered, leaving 8; stock is already taken at
        // creation, before payment.
        assertEquals(8, column("stock_quantity", a));
        // Both cart lines went into the order, so the user's cart is now empty.
        assertEquals(0, get("/api/shopping-cart/" + uid).get("data").size());

        assertEquals("200", act("pay", no));
        assertEquals("200", act("ship", no));
        assertEquals("200", act("complete", no));
        JsonNode detail = get("/api/product-order/detail?orderNo=" + no).get("data");
        assertEquals("COMPLETED", detail.get("orderStatus").asText());
        assertEquals("PAID", detail.get("paymentStatus").asText());
        // Once completed, a's sales count equals the 2 units ordered.
        assertEquals(2, column("sales_count", a));
        assertEquals(1, get("/api/product-order?userId=" + uid + "&orderStatus=COMPLETED").get("data").size());
        assertEquals(2, get("/api/product-order/user/" + uid).get("data").get(0).get("orderItems").size());

        assertEquals("200", act("delete", no));
        assertEquals("404", get("/api/product-order/detail?orderNo=" + no).get("code").asText());
        // The order's item rows are gone along with the order.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM product_order_item WHERE order_no = ?", Integer.class, no));
    }

    @Test
    void onlyPendingCancelsOrPaysOnlyPaidShipsShippedOrDeliveredCompletes() throws Exception {
        long p = product(5, 1);
        String first = orderDirect(p, 2).get("data").get("orderNo").asText();
        // Creation takes stock at once: 5 - 2 = 3.
        assertEquals(3, column("stock_quantity", p));
        assertEquals("400", act("ship", first));
        assertEquals("200", act("cancel", first));
        // Cancelling gives the 2 units back, so stock returns to 5.
        assertEquals(5, column("stock_quantity", p));
        // A cancelled order can be neither cancelled again nor paid.
        assertEquals("400", act("cancel", first));
        assertEquals("400", act("pay", first));

        String second = orderDirect(p, 1).get("data").get("orderNo").asText();
        assertEquals("200", act("pay", second));
        assertEquals("400", act("cancel", second));
        assertEquals("400", act("complete", second));
        assertEquals("PAID", status(second));
        // SQL moves the order to DELIVERED so the test can show that complete accepts that status
        // as well.
        jdbc.update("UPDATE product_order SET order_status = 'DELIVERED' WHERE order_no = ?", second);
        assertEquals("200", act("complete", second));
        assertEquals("COMPLETED", status(second));
    }

    @Test
    void unlimitedStockStaysUnlimited() throws Exception {
        // Stock -1 is treated as unlimited: an order of 1000 leaves it at -1, and cancelling adds
        // nothing back.
        long p = product(-1, 1);
        String no = orderDirect(p, 1000).get("data").get("orderNo").asText();
        assertEquals(-1, column("stock_quantity", p));
        assertEquals("200", act("cancel", no));
        assertEquals(-1, column("stock_quantity", p));
    }

    @Test
    void repeatedLinesBeyondStockTakeNothing() throws Exception {
        long p = product(3, 1);
        // Each line of 2 fits within stock 3 on its own, but together they need 4. The create is
        // refused, stock stays 3 and no order exists, so nothing from the first line is kept.
        JsonNode r = post("/api/product-order/create", Map.of("userId", uid, "items",
                List.of(Map.of("productId", p, "quantity", 2), Map.of("productId", p, "quantity", 2))));
        assertEquals("400", r.get("code").asText());
        assertEquals(3, column("stock_quantity", p));
        assertEquals(0, get("/api/product-order/user/" + uid).get("data").size());
    }

    @Test
    void offSaleProductCannotBeAddedOrOrdered() throws Exception {
        long p = product(5, 0);
        // Status 0 blocks adding to the cart with this exact message, and a direct order is
        // refused without touching stock.
        assertEquals("产品已下架", addToCart(uid, p, 1).get("message").asText());
        assertEquals("400", orderDirect(p, 1).get("code").asText());
        assertEquals(5, column("stock_quantity", p));
    }

    @Test
    void anotherUsersCartLineCannotBeOrdered() throws Exception {
        long line = addToCart(uid, product(5, 1), 1).get("data").get("id").asLong();
        // A different user id (uid plus "x") naming uid's cart line is refused, and the line stays
        // in uid's cart.
        JsonNode r = post("/api/product-order/create", Map.of("userId", uid + "x", "cartIds", List.of(line)));
        assertEquals("400", r.get("code").asText());
        assertEquals(1, get("/api/shopping-cart/" + uid).get("data").size());
    }

    @Test
    void createWithoutUserIsRejected() throws Exception {
        // A missing userId is refused even when the item list looks valid.
        JsonNode r = post("/api/product-order/create", Map.of("items", List.of(Map.of("productId", 1, "quantity", 1))));
        assertEquals("400", r.get("code").asText());
    }
}
