/*
 * Contract for chatting with a Coze agent: first create a remote conversation id, then send
 * messages either through a returned SseEmitter or by streaming replies into a WebSocket session.
 */
package com.braralio.ai.service;

import com.braralio.ai.model.CozeChatRequest;

import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;
import org.springframework.web.socket.WebSocketSession;

public interface CozeSearchService {
    //创建对话
    String createConversation();
    //和智能体对话，返回 SseEmitter
    SseEmitter chatWithCoze(CozeChatRequest cozeChatRequest);
    //AI返回答案,使用WebSocket方式
    void chatWithCoze(CozeChatRequest cozeChatRequest, WebSocketSession session);
}
