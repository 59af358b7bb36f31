/*
 * Mutable cart row recording that a user of a given type holds a quantity of one product under one
 * hospital, with creation and update times. It carries the productId only, with no price or name
 * of its own.
 */
package com.braralio.ai.model;

import java.util.Date;

/**
 * 购物车模型
 */
public class ShoppingCart {
    // 主键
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
    // 创建时间
    private Date createTime;
    // 更新时间
    private Date updateTime;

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

    /**
     * Boxed quantity; zero, negative and null values are all accepted here.
     */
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
     * The getter returns the stored mutable Date, so changing it changes this row.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

}
