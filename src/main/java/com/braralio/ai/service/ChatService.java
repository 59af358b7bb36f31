package com.braralio.ai.service;

import com.braralio.ai.model.ChatMessage;

/**
 * 聊天消息服务
 */
public interface ChatService {
    /**
     * 保存一条聊天消息
     */
    void saveMessage(ChatMessage message);
}
