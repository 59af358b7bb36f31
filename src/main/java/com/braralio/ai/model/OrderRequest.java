/*
 * One request shape shared by several order operations: cart checkout reads cartIds, direct
 * purchase reads items, and later actions identify the order by orderNo and paymentMethod. Nothing
 * in this class validates which fields are present. Both lists are stored and returned as the same
 * references the caller passed in.
 */
package com.braralio.ai.model;

import java.util.List;

/**
 * 订单请求参数（购物车下单、立即购买、订单操作）
 */
public class OrderRequest {
    // 用户ID
    private String userId;
    // 用户类型
    private String userType;
    // 医院ID
    private String hospitalId;
    // 购物车记录ID
    private List<Long> cartIds;
    // 立即购买的商品
    private List<OrderItemRequest> items;
    // 收货地址
    private String shippingAddress;
    // 联系人
    private String contactName;
    // 联系电话
    private String contactPhone;
    // 备注
    private String remark;
    // 订单号
    private String orderNo;
    // 支付方式
    private String paymentMethod;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this request.
     */
    public List<Long> getCartIds() {
        return cartIds;
    }

    /**
     * Keeps the caller's list without copying; null and empty lists are both accepted.
     */
    public void setCartIds(List<Long> cartIds) {
        this.cartIds = cartIds;
    }

    /**
     * Each OrderItemRequest pairs a productId with a quantity; the quantity is a boxed Integer, so
     * null, zero or negative values pass through unchecked.
     */
    public List<OrderItemRequest> getItems() {
        return items;
    }

    public void setItems(List<OrderItemRequest> items) {
        this.items = items;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Order number for acting on an existing order; it is a String supplied by the caller and is
     * not generated here.
     */
    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * 立即购买的商品项
     */
    public static class OrderItemRequest {
        // 产品ID
        private Long productId;
        // 数量
        private Integer quantity;

        /**
         * Boxed, so a missing JSON field arrives as null rather than 0.
         */
        public Long getProductId() {
            return productId;
        }

        public void setProductId(Long productId) {
            this.productId = productId;
        }

        public Integer getQuantity() {
            return quantity;
        }

        public void setQuantity(Integer quantity) {
            this.quantity = quantity;
        }
    }
}
