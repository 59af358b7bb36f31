/*
 * Exposes a user's shopping cart over HTTP: adding a product, listing a user's items, changing an
 * item's quantity, removing one item, removing several by product id and clearing the cart, each
 * delegated to ShoppingCartService. Handlers check required fields first and return code "400" in
 * a BaseResponse before the service is called. Add and update catch RuntimeException separately
 * and return its bare message as a 400, so such errors from the service reach the client as input
 * errors; the other handlers report every exception as 500. Items are addressed by row id for
 * update and single delete, but by userId with a list of productIds for batch delete and by userId
 * alone for clear.
 */
package com.braralio.ai.controller;

import com.braralio.ai.model.BaseResponse;
import com.braralio.ai.model.ShoppingCart;
import com.braralio.ai.model.ShoppingCartRequest;
import com.braralio.ai.service.ShoppingCartService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 购物车 Controller
 */
@RestController
@RequestMapping("/api/shopping-cart")
@CrossOrigin(origins = "*")
public class ShoppingCartController {

    private static final Logger logger = LoggerFactory.getLogger(ShoppingCartController.class);

    @Autowired
    private ShoppingCartService shoppingCartService;

    /**
     * 添加商品到购物车
     */
    @PostMapping("/add")
    public BaseResponse<ShoppingCart> add(@RequestBody ShoppingCartRequest request) {
        try {
            logger.info("添加商品到购物车: userId={}, productId={}, quantity={}", 
                request.getUserId(), request.getProductId(), request.getQuantity());

            // 验证必填字段
            if (request.getUserId() == null || request.getUserId().isEmpty()) {
                // userId is a string, so an empty value is rejected as well as null; a string of
                // only spaces still passes.
                return BaseResponse.error("400", "用户ID不能为空");
            }
            if (request.getProductId() == null) {
                return BaseResponse.error("400", "产品ID不能为空");
            }
            if (request.getQuantity() == null || request.getQuantity() <= 0) {
                // Quantity must be at least 1; zero and negative values are rejected here rather
                // than treated as a removal.
                return BaseResponse.error("400", "数量必须大于0");
            }

            // Only these five fields are copied and any id on the request is ignored; userType and
            // hospitalId are not checked and may be null.
            ShoppingCart cart = new ShoppingCart();
            cart.setUserId(request.getUserId());
            cart.setUserType(request.getUserType());
            cart.setProductId(request.getProductId());
            cart.setQuantity(request.getQuantity());
            cart.setHospitalId(request.getHospitalId());

            ShoppingCart result = shoppingCartService.addToCart(cart);
            logger.info("添加商品到购物车成功: id={}", result.getId());
            return BaseResponse.success(result);
        } catch (RuntimeException e) {
            logger.error("添加商品到购物车失败", e);
            return BaseResponse.error("400", e.getMessage());
        } catch (Exception e) {
            logger.error("添加商品到购物车失败", e);
            return BaseResponse.error("500", "添加商品到购物车失败: " + e.getMessage());
        }
    }

    /**
     * 查询用户购物车
     */
    @GetMapping("/{userId}")
    public BaseResponse<List<ShoppingCart>> getByUserId(@PathVariable String userId) {
        try {
            logger.info("查询用户购物车: userId={}", userId);

            // The path userId is not validated here; a null list from the service would fail at
            // size() and end as a 500.
            List<ShoppingCart> result = shoppingCartService.getByUserId(userId);
            logger.info("查询用户购物车成功: userId={}, 数量={}", userId, result.size());
            return BaseResponse.success(result);
        } catch (Exception e) {
            logger.error("查询用户购物车失败: userId={}", userId, e);
            return BaseResponse.error("500", "查询用户购物车失败: " + e.getMessage());
        }
    }

    /**
     * 更新购物车商品数量
     */
    @PostMapping("/update")
    public BaseResponse<String> update(@RequestBody ShoppingCartRequest request) {
        try {
            logger.info("更新购物车商品数量: id={}, quantity={}", request.getId(), request.getQuantity());

            if (request.getId() == null) {
                return BaseResponse.error("400", "ID不能为空");
            }
            if (request.getQuantity() == null || request.getQuantity() <= 0) {
                return BaseResponse.error("400", "数量必须大于0");
            }

            boolean success = shoppingCartService.updateQuantity(request.getId(), request.getQuantity());
            // A false result is reported as 400 with one message naming both a missing record and
            // insufficient stock as possible causes.
            if (!success) {
                return BaseResponse.error("400", "更新失败，购物车记录可能不存在或库存不足");
            }

            logger.info("更新购物车商品数量成功: id={}", request.getId());
            return BaseResponse.success("更新成功");
        } catch (RuntimeException e) {
            logger.error("更新购物车商品数量失败", e);
            return BaseResponse.error("400", e.getMessage());
        } catch (Exception e) {
            logger.error("更新购物车商品数量失败: id={}", request.getId(), e);
            return BaseResponse.error("500", "更新购物车商品数量失败: " + e.getMessage());
        }
    }

    /**
     * 删除购物车商品
     */
    @PostMapping("/delete")
    public BaseResponse<String> delete(@RequestBody ShoppingCartRequest request) {
        try {
            logger.info("删除购物车商品: id={}", request.getId());

            if (request.getId() == null) {
                return BaseResponse.error("400", "ID不能为空");
            }

            // Unlike add and update, this handler has no RuntimeException branch, so every failure
            // here is reported as 500.
            boolean success = shoppingCartService.deleteById(request.getId());
            if (!success) {
                return BaseResponse.error("400", "删除失败，购物车记录可能不存在");
            }

            logger.info("删除购物车商品成功: id={}", request.getId());
            return BaseResponse.success("删除成功");
        } catch (Exception e) {
            logger.error("删除购物车商品失败: id={}", request.getId(), e);
            return BaseResponse.error("500", "删除购物车商品失败: " + e.getMessage());
        }
    }

    /**
     * 清空用户购物车
     */
    @PostMapping("/clear")
    public BaseResponse<String> clear(@RequestBody ShoppingCartRequest request) {
        try {
            logger.info("清空购物车: userId={}", request.getUserId());

            if (request.getUserId() == null || request.getUserId().isEmpty()) {
                return BaseResponse.error("400", "用户ID不能为空");
            }

            // clearCart's result is not inspected, so success is reported whenever it returns
            // without throwing, even if nothing was removed.
            shoppingCartService.clearCart(request.getUserId());
            logger.info("清空购物车成功: userId={}", request.getUserId());
            return BaseResponse.success("清空成功");
        } catch (Exception e) {
            logger.error("清空购物车失败: userId={}", request.getUserId(), e);
            return BaseResponse.error("500", "清空购物车失败: " + e.getMessage());
        }
    }

    /**
     * 批量删除购物车商品
     */
    @PostMapping("/batch-delete")
    public BaseResponse<String> batchDelete(@RequestBody ShoppingCartRequest request) {
        try {
            logger.info("批量删除购物车商品: userId={}, productIds={}", request.getUserId(), request.getProductIds());

            if (request.getUserId() == null || request.getUserId().isEmpty()) {
                return BaseResponse.error("400", "用户ID不能为空");
            }
            // An empty product id list is rejected here, so the service is never asked to delete
            // with no ids.
            if (request.getProductIds() == null || request.getProductIds().isEmpty()) {
                return BaseResponse.error("400", "产品ID列表不能为空");
            }

            // Both the userId and the product ids go to the service; a false result is returned as
            // 400 without further detail.
            boolean success = shoppingCartService.deleteByUserIdAndProductIds(request.getUserId(), request.getProductIds());
            if (!success) {
                return BaseResponse.error("400", "批量删除失败");
            }

            logger.info("批量删除购物车商品成功: userId={}", request.getUserId());
            return BaseResponse.success("批量删除成功");
        } catch (Exception e) {
            logger.error("批量删除购物车商品失败: userId={}", request.getUserId(), e);
            return BaseResponse.error("500", "批量删除购物车商品失败: " + e.getMessage());
        }
    }
}
