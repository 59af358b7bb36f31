/*
 * One payload for several cart actions: a single record by id, a single product with a quantity,
 * or several products at once through productIds. Nothing here checks which combination is filled
 * in.
 */
package com.braralio.ai.model;

import java.util.List;

/**
 * 购物车请求参数
 */
public class ShoppingCartRequest {
    // 购物车记录ID
    private Long id;
    // 用户ID
    private String userId;
    // 用户类型
    private String userType;
    // 产品ID
    private Long productId;
    // 数量
    private Integer quantity;
    // 医院ID
    private String hospitalId;
    // 批量删除的产品ID
    private List<Long> productIds;

    /**
     * Cart record id, distinct from productId; both may be set on the same request.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    /**
     * Returns the caller's list as stored; null and empty are both possible and are not told apart
     * here.
     */
    public List<Long> getProductIds() {
        return productIds;
    }

    public void setProductIds(List<Long> productIds) {
        this.productIds = productIds;
    }

}
