/*
 * Mutable parameter bag for one agent chat call: target bot, user, conversation, streaming and
 * history flags, and a single message given by role, content and content type. The two flags are
 * primitives, so an unset flag reads as false rather than null.
 */
package com.braralio.ai.model;

/**
 * Coze 智能体对话请求
 */
public class CozeChatRequest {
    // 智能体ID
    private String botId;
    // 用户ID
    private String userId;
    // 会话ID
    private String conversationId;
    // 是否流式返回
    private boolean stream;
    // 是否保存历史
    private boolean autoSaveHistory;
    // 消息角色
    private String role;
    // 消息内容
    private String content;
    // 内容类型
    private String contentType;

    public String getBotId() {
        return botId;
    }

    public void setBotId(String botId) {
        this.botId = botId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Spelled conversationId here while ChatMessage and Conversion use conversionId, so copying
     * values between them needs the names mapped by hand.
     */
    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * Bean getters of primitive booleans use the is prefix, so serializers expose these properties
     * as stream and autoSaveHistory.
     */
    public boolean isStream() {
        return stream;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    public boolean isAutoSaveHistory() {
        return autoSaveHistory;
    }

    public void setAutoSaveHistory(boolean autoSaveHistory) {
        this.autoSaveHistory = autoSaveHistory;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

}
