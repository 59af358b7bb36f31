/*
 * Plain mutable holder for one chat message with sender, recipient, text, conversation and type
 * identifiers and a delivery flag; ChatMessageMapper's insert takes it as its parameter.
 */
package com.braralio.ai.model;

/**
 * 聊天消息模型
 */
public class ChatMessage {
    // 发送者
    private String fromUser;
    // 接收者
    private String toUser;
    // 消息内容
    private String message;
    // 会话ID
    private String conversionId;
    // 消息类型
    private String msgType;
    // 是否已交付：1 已交付
    private Integer delivered;

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Bound by the property name conversionId, so JSON fields and mapper parameters must use that
     * exact spelling.
     */
    public String getConversionId() {
        return conversionId;
    }

    public void setConversionId(String conversionId) {
        this.conversionId = conversionId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * Boxed Integer, so an unset flag is null and differs from 1, the only value documented as
     * delivered.
     */
    public Integer getDelivered() {
        return delivered;
    }

    public void setDelivered(Integer delivered) {
        this.delivered = delivered;
    }

}
