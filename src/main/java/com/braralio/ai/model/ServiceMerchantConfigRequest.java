/*
 * Carries caller-supplied merchant configuration fields with the same names and types as
 * ServiceMerchantConfig, minus xCreateTime and xUpdateTime. It has no validation, defaults or
 * conversion, so any field the caller omits stays null, and whatever code maps it onto
 * ServiceMerchantConfig must handle that.
 */
package com.braralio.ai.model;

/**
 * 服务商商户配置请求参数
 * flat结构：直接包含所有字段
 */
public class ServiceMerchantConfigRequest {
    private Long xId;
    private String xRemark;
    private Integer status;

    private String merchantSeq;
    private String appCode;
    private String organName;
    private String bizSysSeq;

    private String applyId;
    /**
     * Held as a plain String and handed back by getApplyKey as is.
     */
    private String applyKey;
    private String applyName;
    private Integer organId;

    // Getters and Setters
    public Long getXId() { return xId; }
    /**
     * Like getXId above, this accessor name yields the bean property "XId" under JavaBeans
     * introspection, so code that binds by property name must use that spelling.
     */
    public void setXId(Long xId) { this.xId = xId; }
    public String getXRemark() { return xRemark; }
    public void setXRemark(String xRemark) { this.xRemark = xRemark; }
    public Integer getStatus() { return status; }
    public void setStatus(Integer status) { this.status = status; }
    public String getMerchantSeq() { return merchantSeq; }
    public void setMerchantSeq(String merchantSeq) { this.merchantSeq = merchantSeq; }
    public String getAppCode() { return appCode; }
    public void setAppCode(String appCode) { this.appCode = appCode; }
    public String getOrganName() { return organName; }
    public void setOrganName(String organName) { this.organName = organName; }
    public String getBizSysSeq() { return bizSysSeq; }
    public void setBizSysSeq(String bizSysSeq) { this.bizSysSeq = bizSysSeq; }
    public String getApplyId() { return applyId; }
    public void setApplyId(String applyId) { this.applyId = applyId; }
    public String getApplyKey() { return applyKey; }
    public void setApplyKey(String applyKey) { this.applyKey = applyKey; }
    public String getApplyName() { return applyName; }
    public void setApplyName(String applyName) { this.applyName = applyName; }
    public Integer getOrganId() { return organId; }
    public void setOrganId(Integer organId) { this.organId = organId; }
}
