/*
 * Mutable row-shaped model of a catalog product with pricing, stock, display content, listing
 * flags, owning hospital, counters and timestamps. Prices use BigDecimal, so money keeps an exact
 * decimal scale instead of binary floating point. Numeric flags and counts are boxed Integers, so
 * each can be null when absent and needs a null check before unboxing. Image URLs are held as one
 * String with no list parsing here.
 */
package com.braralio.ai.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 产品模型
 */
public class Product {
    // 主键
    private Long id;
    // 产品编码
    private String productCode;
    // 产品名称
    private String productName;
    // 分类编码
    private String categoryCode;
    // 产品类型
    private String productType;
    // 价格
    private BigDecimal price;
    // 原价
    private BigDecimal originalPrice;
    // 单位
    private String unit;
    // 库存数量，-1 表示无限库存
    private Integer stockQuantity;
    // 描述
    private String description;
    // 详情HTML
    private String detailHtml;
    // 主图URL
    private String mainImageUrl;
    // 图片URL列表
    private String imageUrls;
    // 规格
    private String specifications;
    // 状态：1 上架
    private Integer status;
    // 是否推荐
    private Integer isRecommended;
    // 排序
    private Integer sortOrder;
    // 医院ID
    private String hospitalId;
    // 销量
    private Integer salesCount;
    // 浏览量
    private Integer viewCount;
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

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    /**
     * Compare prices with compareTo, not equals: BigDecimal equals also checks scale, so 10.0 and
     * 10.00 are unequal.
     */
    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Three cases to tell apart: -1 means unlimited, null means unset, any other value is a count;
     * a check like stock >= qty must handle -1 first or every order is refused.
     */
    public Integer getStockQuantity() {
        return stockQuantity;
    }

    public void setStockQuantity(Integer stockQuantity) {
        this.stockQuantity = stockQuantity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Holds HTML markup as raw text; nothing in this class escapes or validates it.
     */
    public String getDetailHtml() {
        return detailHtml;
    }

    public void setDetailHtml(String detailHtml) {
        this.detailHtml = detailHtml;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public String getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(String imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    /**
     * Only 1 is documented as listed; no other value, including null, is given a meaning here.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * An Integer flag rather than a boolean, so the getter is getIsRecommended and the bean
     * property name is isRecommended.
     */
    public Integer getIsRecommended() {
        return isRecommended;
    }

    public void setIsRecommended(Integer isRecommended) {
        this.isRecommended = isRecommended;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    /**
     * Sales and view counters are boxed and have no update logic here; incrementing a null value
     * would throw on unboxing.
     */
    public Integer getSalesCount() {
        return salesCount;
    }

    public void setSalesCount(Integer salesCount) {
        this.salesCount = salesCount;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public void setViewCount(Integer viewCount) {
        this.viewCount = viewCount;
    }

    /**
     * java.util.Date is mutable and the getter returns the stored instance, so a caller changing
     * it changes this product.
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
