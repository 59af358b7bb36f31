/*
 * Declares the product-order operations: creating an order from a user's cart line ids or directly
 * from item requests, lookups by id, order number, user, status or a paged filter, and updates,
 * status changes (cancel, pay, ship, complete, refund) and deletes. Most of these come in pairs,
 * one keyed by the numeric id and one by the order number. Updates, status changes and deletes
 * report success as a boolean.
 */
package com.braralio.ai.service;

import com.braralio.ai.model.OrderRequest;
import com.braralio.ai.model.ProductOrder;

import java.util.List;

/**
 * 商品订单服务
 */
public interface ProductOrderService {
    /**
     * Both create methods take the same shipping, contact, remark and hospital parameters. They
     * differ only in where the items come from: cart line ids here, item requests in
     * createOrderDirect.
     */
    ProductOrder createOrderFromCart(String userId, String userType, List<Long> cartIds, String shippingAddress, String contactName, String contactPhone, String remark, String hospitalId);
    ProductOrder createOrderDirect(String userId, String userType, List<OrderRequest.OrderItemRequest> items, String shippingAddress, String contactName, String contactPhone, String remark, String hospitalId);
    ProductOrder getById(Long id);
    ProductOrder getByOrderNo(String orderNo);
    List<ProductOrder> getByCondition(String userId, String userType, String hospitalId, String orderStatus, String paymentStatus, String orderNo, int page, int size);
    List<ProductOrder> getByUserId(String userId);
    List<ProductOrder> getByOrderStatus(String orderStatus);
    boolean update(ProductOrder productOrder);
    boolean updateByOrderNo(ProductOrder productOrder);
    boolean cancelOrder(Long id);
    boolean cancelOrderByOrderNo(String orderNo);
    boolean payOrder(Long id, String paymentMethod);
    boolean payOrderByOrderNo(String orderNo, String paymentMethod);
    boolean shipOrder(Long id);
    boolean shipOrderByOrderNo(String orderNo);
    boolean completeOrder(Long id);
    boolean completeOrderByOrderNo(String orderNo);
    boolean refundOrder(Long id);
    boolean refundOrderByOrderNo(String orderNo);
    boolean deleteById(Long id);
    boolean deleteByOrderNo(String orderNo);
    /**
     * Takes the same six filters as getByCondition but no page and size, so the two can be paired
     * for a paged listing with a total.
     */
    long countByCondition(String userId, String userType, String hospitalId, String orderStatus, String paymentStatus, String orderNo);
}
