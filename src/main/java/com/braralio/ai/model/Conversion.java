/*
 * Mutable conversation record holding its identifier, the owning user and a display name.
 */
package com.braralio.ai.model;

/**
 * 会话模型
 */
public class Conversion {
    // 会话ID（Coze 会话ID）
    private String id;
    // 用户ID
    private String userId;
    // 会话名称
    private String conversionName;

    /**
     * The id is a String set by callers; nothing in this class generates or checks it.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getConversionName() {
        return conversionName;
    }

    public void setConversionName(String conversionName) {
        this.conversionName = conversionName;
    }

}
