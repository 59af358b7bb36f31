/*
 * Exposes HTTP endpoints under /api/product-order that create, look up, list and move product
 * orders through cancel, pay, ship, complete and delete, handing each action to
 * ProductOrderService. Every handler wraps its work in try/catch and returns a BaseResponse with a
 * string code ("400", "404" or "500") instead of letting exceptions escape. Write endpoints read
 * an OrderRequest body and check its required fields before calling the service, and a false
 * return from the service becomes a "400". The controller keeps no state of its own beyond the
 * injected service and logger.
 */
package com.braralio.ai.controller;

import com.braralio.ai.model.BaseResponse;
import com.braralio.ai.model.OrderRequest;
import com.braralio.ai.model.ProductOrder;
import com.braralio.ai.service.ProductOrderService;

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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 商品订单Controller
 * 提供订单的创建、查询、取消、支付、发货等功能
 */
@RestController
@RequestMapping("/api/product-order")
@CrossOrigin(origins = "*")
public class ProductOrderController {

    private static final Logger logger = LoggerFactory.getLogger(ProductOrderController.class);

    /**
     * Injected by Spring; every handler sends its business logic through this one service
     * instance.
     */
    @Autowired
    private ProductOrderService productOrderService;

    /**
     * 创建订单（支持购物车和立即购买）
     */
    @PostMapping("/create")
    public BaseResponse<ProductOrder> create(@RequestBody OrderRequest request) {
        // RuntimeException is caught before Exception, so errors the service raises as unchecked
        // exceptions reach the caller with their own message under "400". Only checked exceptions
        // fall through to the generic "500" branch.
        try {
            // Logging comes before validation, so requests that are about to be rejected are still
            // recorded.
            logger.info("创建订单: userId={}, cartIds={}, items={}",
                request.getUserId(), request.getCartIds(), request.getItems());

            // Both null and empty are rejected, but a whitespace-only id such as " " passes this
            // check.
            if (request.getUserId() == null || request.getUserId().isEmpty()) {
                return BaseResponse.error("400", "用户ID不能为空");
            }

            ProductOrder result;

            // 从购物车创建订单
            if (request.getCartIds() != null && !request.getCartIds().isEmpty()) {
                // The cart path wins when both lists are present. A request with cartIds [1] and a
                // non-empty items list creates the order from the cart and ignores items.
                result = productOrderService.createOrderFromCart(
                    request.getUserId(),
                    request.getUserType(),
                    request.getCartIds(),
                    request.getShippingAddress(),
                    request.getContactName(),
                    request.getContactPhone(),
                    request.getRemark(),
                    request.getHospitalId()
                );
            }
            // 直接创建订单（立即购买）
            else if (request.getItems() != null && !request.getItems().isEmpty()) {
                // Reached only when cartIds is null or empty, so this is the buy-now path built
                // from the supplied items.
                result = productOrderService.createOrderDirect(
                    request.getUserId(),
                    request.getUserType(),
                    request.getItems(),
                    request.getShippingAddress(),
                    request.getContactName(),
                    request.getContactPhone(),
                    request.getRemark(),
                    request.getHospitalId()
                );
            } else {
                // Both lists are null or empty, so there is nothing to order.
                return BaseResponse.error("400", "购物车ID列表或商品列表不能同时为空");
            }

            // The order number is read from the order the service returns, not from the request.
            logger.info("创建订单成功: orderNo={}", result.getOrderNo());
            return BaseResponse.success(result);
        } catch (RuntimeException e) {
            logger.error("创建订单失败", e);
            return BaseResponse.error("400", e.getMessage());
        } catch (Exception e) {
            logger.error("创建订单失败", e);
            return BaseResponse.error("500", "创建订单失败: " + e.getMessage());
        }
    }

    /**
     * 根据订单号查询订单
     */
    @GetMapping("/detail")
    public BaseResponse<ProductOrder> getByOrderNo(@RequestParam String orderNo) {
        // A missing orderNo parameter is rejected by Spring before this method runs. This handler
        // has only one catch, so any failure is reported as "500".
        try {
            logger.info("根据订单号查询订单: orderNo={}", orderNo);

            ProductOrder result = productOrderService.getByOrderNo(orderNo);
            // The service signals an unknown order number with null, which is mapped to "404" here
            // rather than treated as an error.
            if (result == null) {
                return BaseResponse.error("404", "订单不存在");
            }

            logger.info("查询订单成功: orderNo={}", orderNo);
            return BaseResponse.success(result);
        } catch (Exception e) {
            logger.error("查询订单失败: orderNo={}", orderNo, e);
            return BaseResponse.error("500", "查询订单失败: " + e.getMessage());
        }
    }

    /**
     * 分页查询订单（支持多条件过滤）
     */
    @GetMapping
    public BaseResponse<List<ProductOrder>> getByCondition(
            @RequestParam(required = false) String userId,
            @RequestParam(required = false) String userType,
            @RequestParam(required = false) String hospitalId,
            @RequestParam(required = false) String orderStatus,
            @RequestParam(required = false) String paymentStatus,
            @RequestParam(required = false) String orderNo,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "20") int size) {

        // When omitted, page defaults to 0 and size to 20. Neither value is range-checked here, so
        // a negative page or size reaches the service unchanged.
        try {
            logger.info("分页查询订单列表: userId={}, orderStatus={}, page={}, size={}",
                userId, orderStatus, page, size);

            // Filters that were omitted arrive as null. How a null filter narrows the query is
            // decided by the service.
            List<ProductOrder> result = productOrderService.getByCondition(
                userId, userType, hospitalId, orderStatus, paymentStatus, orderNo, page, size
            );

            logger.info("分页查询订单列表成功: 数量={}", result.size());
            return BaseResponse.success(result);
        } catch (Exception e) {
            logger.error("分页查询订单列表失败", e);
            return BaseResponse.error("500", "分页查询订单列表失败: " + e.getMessage());
        }
    }

    /**
     * 根据用户ID查询订单列表
     */
    @GetMapping("/user/{userId}")
    public BaseResponse<List<ProductOrder>> getByUserId(@PathVariable String userId) {
        try {
            logger.info("查询用户订单列表: userId={}", userId);

            // The path variable is passed as-is without a blank check. Any service exception,
            // checked or not, becomes "500".
            List<ProductOrder> result = productOrderService.getByUserId(userId);

            logger.info("查询用户订单列表成功: userId={}, 数量={}", userId, result.size());
            return BaseResponse.success(result);
        } catch (Exception e) {
            logger.error("查询用户订单列表失败: userId={}", userId, e);
            return BaseResponse.error("500", "查询用户订单列表失败: " + e.getMessage());
        }
    }

    /**
     * 取消订单
     */
    @PostMapping("/cancel")
    public BaseResponse<String> cancel(@RequestBody OrderRequest request) {
        // Follows the same split as create: unchecked exceptions from the service become "400"
        // with their message, and everything else becomes "500".
        try {
            logger.info("取消订单: orderNo={}", request.getOrderNo());

            if (request.getOrderNo() == null || request.getOrderNo().isEmpty()) {
                return BaseResponse.error("400", "订单号不能为空");
            }

            // A false result covers both a missing order and an order in the wrong state. The
            // caller gets one fixed message and cannot tell which case applied.
            boolean success = productOrderService.cancelOrderByOrderNo(request.getOrderNo());
            if (!success) {
                return BaseResponse.error("400", "取消失败，订单可能不存在或状态不正确");
            }

            logger.info("取消订单成功: orderNo={}", request.getOrderNo());
            return BaseResponse.success("取消成功");
        } catch (RuntimeException e) {
            logger.error("取消订单失败", e);
            return BaseResponse.error("400", e.getMessage());
        } catch (Exception e) {
            logger.error("取消订单失败: orderNo={}", request.getOrderNo(), e);
            return BaseResponse.error("500", "取消订单失败: " + e.getMessage());
        }
    }

    /**
     * 支付订单
     */
    @PostMapping("/pay")
    public BaseResponse<String> pay(@RequestBody OrderRequest request) {
        try {
            logger.info("支付订单: orderNo={}, paymentMethod={}", request.getOrderNo(), request.getPaymentMethod());

            // The order number is checked first, so a request missing both fields reports only the
            // missing order number.
            if (request.getOrderNo() == null || request.getOrderNo().isEmpty()) {
                return BaseResponse.error("400", "订单号不能为空");
            }

            if (request.getPaymentMethod() == null || request.getPaymentMethod().isEmpty()) {
                return BaseResponse.error("400", "支付方式不能为空");
            }

            // The payment method is forwarded as raw text, and any check of its allowed values is
            // left to the service.
            boolean success = productOrderService.payOrderByOrderNo(
                request.getOrderNo(),
                request.getPaymentMethod()
            );
            if (!success) {
                return BaseResponse.error("400", "支付失败，订单可能不存在或状态不正确");
            }

            logger.info("支付订单成功: orderNo={}", request.getOrderNo());
            return BaseResponse.success("支付成功");
        } catch (RuntimeException e) {
            logger.error("支付订单失败", e);
            return BaseResponse.error("400", e.getMessage());
        } catch (Exception e) {
            logger.error("支付订单失败: orderNo={}", request.getOrderNo(), e);
            return BaseResponse.error("500", "支付订单失败: " + e.getMessage());
        }
    }

    /**
     * 发货
     */
    @PostMapping("/ship")
    public BaseResponse<String> ship(@RequestBody OrderRequest request) {
        try {
            logger.info("发货: orderNo={}", request.getOrderNo());

            if (request.getOrderNo() == null || request.getOrderNo().isEmpty()) {
                return BaseResponse.error("400", "订单号不能为空");
            }

            // As with cancel and pay, a false result means the order was not found or was not in a
            // state the service accepts for shipping.
            boolean success = productOrderService.shipOrderByOrderNo(request.getOrderNo());
            if (!success) {
                return BaseResponse.error("400", "发货失败，订单可能不存在或状态不正确");
            }

            logger.info("发货成功: orderNo={}", request.getOrderNo());
            return BaseResponse.success("发货成功");
        } catch (RuntimeException e) {
            logger.error("发货失败", e);
            return BaseResponse.error("400", e.getMessage());
        } catch (Exception e) {
            logger.error("发货失败: orderNo={}", request.getOrderNo(), e);
            return BaseResponse.error("500", "发货失败: " + e.getMessage());
        }
    }

    /**
     * 完成订单
     */
    @PostMapping("/complete")
    public BaseResponse<String> complete(@RequestBody OrderRequest request) {
        try {
            logger.info("完成订单: orderNo={}", request.getOrderNo());

            if (request.getOrderNo() == null || request.getOrderNo().isEmpty()) {
                return BaseResponse.error("400", "订单号不能为空");
            }

            // Moves the order to its completed state through the service. The "400" and "500"
            // split matches the other state-change endpoints.
            boolean success = productOrderService.completeOrderByOrderNo(request.getOrderNo());
            if (!success) {
                return BaseResponse.error("400", "完成失败，订单可能不存在或状态不正确");
            }

            logger.info("完成订单成功: orderNo={}", request.getOrderNo());
            return BaseResponse.success("完成成功");
        } catch (RuntimeException e) {
            logger.error("完成订单失败", e);
            return BaseResponse.error("400", e.getMessage());
        } catch (Exception e) {
            logger.error("完成订单失败: orderNo={}", request.getOrderNo(), e);
            return BaseResponse.error("500", "完成订单失败: " + e.getMessage());
        }
    }

    /**
     * 删除订单
     */
    @PostMapping("/delete")
    public BaseResponse<String> delete(@RequestBody OrderRequest request) {
        // Unlike cancel, pay, ship and complete, this handler has no separate RuntimeException
        // branch. Every service exception, including business ones, comes back as "500" with a
        // prefixed message.
        try {
            logger.info("删除订单: orderNo={}", request.getOrderNo());

            if (request.getOrderNo() == null || request.getOrderNo().isEmpty()) {
                return BaseResponse.error("400", "订单号不能为空");
            }

            // A false result is read only as "order may not exist". The message makes no mention
            // of order state.
            boolean success = productOrderService.deleteByOrderNo(request.getOrderNo());
            if (!success) {
                return BaseResponse.error("400", "删除失败，订单可能不存在");
            }

            logger.info("删除订单成功: orderNo={}", request.getOrderNo());
            return BaseResponse.success("删除成功");
        } catch (Exception e) {
            logger.error("删除订单失败: orderNo={}", request.getOrderNo(), e);
            return BaseResponse.error("500", "删除订单失败: " + e.getMessage());
        }
    }

    /**
     * 根据订单状态查询订单列表
     */
    @GetMapping("/status/{status}")
    public BaseResponse<List<ProductOrder>> getByOrderStatus(@PathVariable String status) {
        // The status text from the path goes to the service without validation. An unrecognised
        // value simply yields whatever the service returns for it.
        try {
            logger.info("根据状态查询订单: status={}", status);

            List<ProductOrder> result = productOrderService.getByOrderStatus(status);

            logger.info("查询订单成功: status={}, 数量={}", status, result.size());
            return BaseResponse.success(result);
        } catch (Exception e) {
            logger.error("查询订单失败: status={}", status, e);
            return BaseResponse.error("500", "查询订单失败: " + e.getMessage());
        }
    }

}
