/*
 * Maps the text-to-speech WebSocket handler bean onto the /ws/tts endpoint while Spring sets up
 * WebSocket support.
 */
package com.braralio.ai.config;

import com.braralio.ai.handler.TTSWebSocketHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

/**
 * 注册 WebSocket 处理器：/ws/tts 为语音合成
 */
@Configuration
@EnableWebSocket
public class WebSocketConfig implements WebSocketConfigurer {

    /**
     * Only this one injected instance is registered, so every session on the endpoint is
     * dispatched to it.
     */
    @Autowired
    private TTSWebSocketHandler ttsWebSocketHandler;

    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        // The wildcard accepts handshakes from any origin; narrowing it would make cross-origin
        // browser pages fail to connect.
        registry.addHandler(ttsWebSocketHandler, "/ws/tts").setAllowedOrigins("*");
    }
}
