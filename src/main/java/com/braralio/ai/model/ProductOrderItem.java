/*
 * One line of an order, linked to its order by both numeric id and order number, holding its own
 * copies of product code, name, type and image beside price and quantity. The subtotal is stored,
 * not computed, so it is not kept in step with price or quantity.
 */
package com.braralio.ai.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 订单明细模型
 */
public class ProductOrderItem {
    // 主键
    private Long id;
    // 订单ID
    private Long orderId;
    // 订单号
    private String orderNo;
    // 产品ID
    private Long productId;
    // 产品编码
    private String productCode;
    // 产品名称
    private String productName;
    // 产品类型
    private String productType;
    // 产品图片
    private String productImageUrl;
    // 单价
    private BigDecimal price;
    // 数量
    private Integer quantity;
    // 小计
    private BigDecimal subtotal;
    // 创建时间
    private Date createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrderId() {
        return orderId;
    }

    /**
     * orderId and orderNo are set separately, so nothing here keeps them pointing at the same
     * order.
     */
    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductImageUrl() {
        return productImageUrl;
    }

    public void setProductImageUrl(String productImageUrl) {
        this.productImageUrl = productImageUrl;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Integer getQuantity() {
        return quantity;
    }

    /**
     * Boxed Integer: null is accepted, and multiplying with a BigDecimal price needs
     * BigDecimal.valueOf(quantity) after a null check.
     */
    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    /**
     * Nothing here multiplies price by quantity; a caller wanting them to match computes it, for
     * example 12.50 × 3 = 37.50.
     */
    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

}
