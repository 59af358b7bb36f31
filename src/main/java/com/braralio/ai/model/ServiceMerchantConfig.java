/*
 * Holds one merchant configuration record as a mutable bean with one getter and one setter per
 * field. It does no validation and sets no defaults, so every field starts null.
 * ServiceMerchantConfigMapper reads and writes it: selectById and deleteById key on xId,
 * selectByOrganId on organId, selectByAppCode on appCode, and updateStatus changes status by xId.
 */
package com.braralio.ai.model;

import java.util.Date;

/**
 * 服务商商户配置模型
 */
public class ServiceMerchantConfig {
    /**
     * Key passed to the mapper's selectById, updateStatus and deleteById. Because the letter after
     * get/set in getXId and setXId is upper case, JavaBeans introspection names this property
     * "XId", not "xId".
     */
    private Long xId;
    /**
     * ServiceMerchantConfigRequest has no matching fields, so nothing from a request fills these
     * two timestamps.
     */
    private Date xCreateTime;
    private Date xUpdateTime;
    private String xRemark;
    private Integer status;
    private String merchantSeq;
    private String appCode;
    private String organName;
    private String bizSysSeq;
    private String applyId;
    private String applyKey;
    private String applyName;
    /**
     * Integer rather than Long like xId, matching the Integer organId parameter of
     * selectByOrganId.
     */
    private Integer organId;

    public Long getXId() {
        return xId;
    }

    public void setXId(Long xId) {
        this.xId = xId;
    }

    public Date getXCreateTime() {
        return xCreateTime;
    }

    public void setXCreateTime(Date xCreateTime) {
        this.xCreateTime = xCreateTime;
    }

    public Date getXUpdateTime() {
        return xUpdateTime;
    }

    public void setXUpdateTime(Date xUpdateTime) {
        this.xUpdateTime = xUpdateTime;
    }

    public String getXRemark() {
        return xRemark;
    }

    public void setXRemark(String xRemark) {
        this.xRemark = xRemark;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMerchantSeq() {
        return merchantSeq;
    }

    public void setMerchantSeq(String merchantSeq) {
        this.merchantSeq = merchantSeq;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getBizSysSeq() {
        return bizSysSeq;
    }

    public void setBizSysSeq(String bizSysSeq) {
        this.bizSysSeq = bizSysSeq;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getApplyKey() {
        return applyKey;
    }

    public void setApplyKey(String applyKey) {
        this.applyKey = applyKey;
    }

    public String getApplyName() {
        return applyName;
    }

    public void setApplyName(String applyName) {
        this.applyName = applyName;
    }

    public Integer getOrganId() {
        return organId;
    }

    public void setOrganId(Integer organId) {
        this.organId = organId;
    }
}
