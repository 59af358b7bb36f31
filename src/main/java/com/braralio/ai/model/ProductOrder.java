/*
 * Mutable model of a placed order: buyer and hospital identity, order and payment state as plain
 * strings, money amounts, delivery contact details, timestamps and its line items. Status fields
 * accept any String; the field comments list the expected words but nothing enforces them. Amounts
 * are BigDecimal and are stored as given, with no check that they agree with each other or with
 * the items.
 */
package com.braralio.ai.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 商品订单模型
 */
public class ProductOrder {
    // 主键
    private Long id;
    // 订单号
    private String orderNo;
    // 用户ID
    private String userId;
    // 用户类型
    private String userType;
    // 医院ID
    private String hospitalId;
    // 订单状态：PENDING、PAID、SHIPPED、DELIVERED、COMPLETED、CANCELLED
    private String orderStatus;
    // 支付状态：UNPAID、PAID、REFUNDED
    private String paymentStatus;
    // 支付方式
    private String paymentMethod;
    // 支付时间
    private Date paymentTime;
    // 订单总额
    private BigDecimal totalAmount;
    // 优惠金额
    private BigDecimal discountAmount;
    // 实付金额
    private BigDecimal payAmount;
    // 收货地址
    private String shippingAddress;
    // 联系人
    private String contactName;
    // 联系电话
    private String contactPhone;
    // 备注
    private String remark;
    // 创建时间
    private Date createTime;
    // 更新时间
    private Date updateTime;
    // 订单明细
    private List<ProductOrderItem> orderItems;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Order number as a String, separate from the numeric primary key id; nothing here creates or
     * checks it.
     */
    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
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

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    /**
     * Accepts any String; a lower-case "paid" would be stored as is and would not equal "PAID"
     * under String.equals.
     */
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    /**
     * Kept separate from orderStatus, so the two can disagree, for example orderStatus PAID with
     * paymentStatus UNPAID, unless callers set both.
     */
    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * Returns the stored mutable Date, which stays null until something sets it.
     */
    public Date getPaymentTime() {
        return paymentTime;
    }

    public void setPaymentTime(Date paymentTime) {
        this.paymentTime = paymentTime;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    /**
     * Set independently of totalAmount and discountAmount; this class does not compute it from
     * them.
     */
    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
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

    /**
     * Returns the stored list itself; it is null until set, not an empty list.
     */
    public List<ProductOrderItem> getOrderItems() {
        return orderItems;
    }

    /**
     * Keeps the caller's list reference; the orderId and orderNo inside each ProductOrderItem are
     * not filled in by this setter.
     */
    public void setOrderItems(List<ProductOrderItem> orderItems) {
        this.orderItems = orderItems;
    }

}
