/*
 * Bridges browser WebSocket clients to an NLS speech synthesis client, sending synthesized audio
 * back as binary frames and status updates as JSON text frames. Each connection gets a generated
 * session ID, kept in the session attributes, which keys both the open session and at most one
 * running synthesizer. Text requests are parsed as JSON and dispatched by their "action" field to
 * synthesize, stop or ping handlers. A listener created per synthesis relays audio chunks and
 * completion or failure back to that session. Before each synthesis the token is checked and, near
 * expiry, the shared client is rebuilt.
 */
package com.braralio.ai.handler;

import com.alibaba.nls.client.AccessToken;
import com.alibaba.nls.client.protocol.NlsClient;
import com.alibaba.nls.client.protocol.tts.SpeechSynthesizer;
import com.alibaba.nls.client.protocol.tts.SpeechSynthesizerListener;
import com.alibaba.nls.client.protocol.tts.SpeechSynthesizerResponse;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.socket.BinaryMessage;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.WebSocketMessage;
import org.springframework.web.socket.WebSocketSession;

/**
 * 语音合成WebSocket处理器
 * 支持建立持久连接，实现实时语音合成
 */
@Component
public class TTSWebSocketHandler implements WebSocketHandler {

    private static final Logger logger = LoggerFactory.getLogger(TTSWebSocketHandler.class);

    @Value("${aliyun.tts.app-key}")
    private String appKey;

    @Value("${aliyun.accessKeyId}")
    private String accessKeyId;

    @Value("${aliyun.accessKeySecret}")
    private String accessKeySecret;

    // CreateToken 服务域名、地域与版本，未配置时使用 SDK 默认的阿里云真实地址
    @Value("${aliyun.nls.token-domain:nls-meta.cn-shanghai.aliyuncs.com}")
    private String tokenDomain;

    @Value("${aliyun.nls.region-id:cn-shanghai}")
    private String tokenRegionId;

    @Value("${aliyun.nls.token-version:2019-02-28}")
    private String tokenVersion;

    // TTS 网关地址，未配置时使用 SDK 默认的阿里云真实地址
    @Value("${aliyun.nls.gateway-url:wss://nls-gateway.cn-shanghai.aliyuncs.com/ws/v1}")
    private String gatewayUrl;

    /**
     * Volatile because the client is replaced inside the synchronized token refresh but read
     * without that lock when building synthesizers and during shutdown.
     */
    private volatile NlsClient client;
    /**
     * Written only in init and the synchronized refresh, and read only in the refresh check.
     */
    private AccessToken accessToken;
    private final ObjectMapper objectMapper = new ObjectMapper();

    // 会话管理
    private final AtomicLong sessionCounter = new AtomicLong(0);
    /**
     * Both maps are keyed by the generated session ID and are changed from request threads and SDK
     * listener callbacks, hence concurrent maps.
     */
    private final Map<String, WebSocketSession> activeSessions = new ConcurrentHashMap<>();
    /**
     * Holds at most one synthesizer per session, because a new synthesis first removes and closes
     * the previous one.
     */
    private final Map<String, SpeechSynthesizer> activeSynthesizers = new ConcurrentHashMap<>();

    /**
     * Fetches the token and builds the client at startup; any failure is rethrown as a
     * RuntimeException, so bean creation fails instead of leaving a null client.
     */
    @PostConstruct
    public void init() {
        try {
            // 创建AccessToken并获取Token
            accessToken = new AccessToken(accessKeyId, accessKeySecret, tokenDomain, tokenRegionId, tokenVersion);
            accessToken.apply();
            
            // 创建NLS客户端
            client = new NlsClient(gatewayUrl, accessToken.getToken());
            logger.info("TTS WebSocket服务初始化成功，Token过期时间: {}", accessToken.getExpireTime());
        } catch (Exception e) {
            logger.error("TTS WebSocket服务初始化失败", e);
            throw new RuntimeException("TTS WebSocket服务初始化失败", e);
        }
    }

    /**
     * Synthesizers are closed first because each was created on the shared client, which is shut
     * down last.
     */
    @PreDestroy
    public void destroy() {
        // 关闭所有活动的合成器
        activeSynthesizers.values().forEach(synthesizer -> {
            try {
                synthesizer.close();
            } catch (Exception e) {
                logger.warn("关闭语音合成器时发生错误", e);
            }
        });
        activeSynthesizers.clear();

        // 关闭所有WebSocket会话
        activeSessions.values().forEach(session -> {
            try {
                if (session.isOpen()) {
                    session.close();
                }
            } catch (Exception e) {
                logger.warn("关闭WebSocket会话时发生错误", e);
            }
        });
        activeSessions.clear();

        if (client != null) {
            try {
                client.shutdown();
                logger.info("TTS WebSocket客户端已关闭");
            } catch (Exception e) {
                logger.error("关闭TTS WebSocket客户端时发生错误", e);
            }
        }

    }

    @Override
    public void afterConnectionEstablished(WebSocketSession session) throws Exception {
        // The ID is stored in the session attributes so every later callback for this session can
        // look up its synthesizer and session entries.
        String sessionId = generateSessionId();
        session.getAttributes().put("sessionId", sessionId);
        activeSessions.put(sessionId, session);
        
        logger.info("TTS WebSocket连接建立，会话ID: {}, 远程地址: {}", sessionId, session.getRemoteAddress());
        
        // 发送连接确认消息
        sendMessage(session, createResponseMessage("connected", "TTS WebSocket连接成功", sessionId));
    }

    @Override
    public void handleMessage(WebSocketSession session, WebSocketMessage<?> message) throws Exception {
        // Null only if the session never passed through afterConnectionEstablished.
        String sessionId = (String) session.getAttributes().get("sessionId");
        
        // Binary and any other non-text frames are rejected with an error reply rather than
        // processed.
        if (message instanceof TextMessage) {
            handleTextMessage(session, sessionId, (TextMessage) message);
        } else {
            logger.warn("收到不支持的消息类型: {}, 会话ID: {}", message.getClass().getSimpleName(), sessionId);
            sendErrorMessage(session, "不支持的消息类型");
        }
    }

    @Override
    public void handleTransportError(WebSocketSession session, Throwable exception) throws Exception {
        String sessionId = (String) session.getAttributes().get("sessionId");
        logger.error("TTS WebSocket传输错误，会话ID: {}", sessionId, exception);
        // A transport error is usually followed by afterConnectionClosed, which repeats the
        // cleanup; the second pass finds nothing and only logs at debug level.
        cleanupSession(sessionId);
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus closeStatus) throws Exception {
        String sessionId = (String) session.getAttributes().get("sessionId");
        logger.info("TTS WebSocket连接关闭，会话ID: {}, 关闭状态: {}", sessionId, closeStatus);
        cleanupSession(sessionId);
    }

    /**
     * Returning false makes Spring deliver each frame whole, so the JSON parse always sees a
     * complete payload.
     */
    @Override
    public boolean supportsPartialMessages() {
        return false;
    }

    /**
     * 处理文本消息
     */
    private void handleTextMessage(WebSocketSession session, String sessionId, TextMessage message) {
        try {
            // A malformed payload or one without "action" throws here (the missing field gives a
            // null node and a NullPointerException), and the catch below turns it into an error
            // reply.
            JsonNode jsonNode = objectMapper.readTree(message.getPayload());
            String action = jsonNode.get("action").asText();
            
            switch (action) {
                case "synthesize":
                    handleSynthesizeRequest(session, sessionId, jsonNode);
                    break;
                case "stop":
                    handleStopRequest(session, sessionId);
                    break;
                case "ping":
                    handlePingRequest(session, sessionId);
                    break;
                default:
                    sendErrorMessage(session, "未知的操作类型: " + action);
            }
        } catch (Exception e) {
            logger.error("处理文本消息失败，会话ID: {}", sessionId, e);
            sendErrorMessage(session, "消息处理失败: " + e.getMessage());
        }
    }

    /**
     * 处理语音合成请求
     */
    private void handleSynthesizeRequest(WebSocketSession session, String sessionId, JsonNode request) {
        try {
            // 检查并刷新Token
            refreshTokenIfNeeded();

            // A request without "text" throws a NullPointerException, reported to the client by
            // the catch below.
            String text = request.get("text").asText();
            
            // Whitespace-only text is rejected as empty.
            if (text == null || text.trim().isEmpty()) {
                sendErrorMessage(session, "文本内容不能为空");
                return;
            }

            // 停止当前正在进行的合成
            stopCurrentSynthesis(sessionId);
            
            // 创建语音合成监听器
            SpeechSynthesizerListener listener = createSynthesizerListener(session, sessionId);
            
            // 创建语音合成器
            SpeechSynthesizer synthesizer = new SpeechSynthesizer(client, listener);
            // The synthesizer is registered in the map before start, so a stop request or a
            // listener callback arriving during synthesis can find it.
            synthesizer.setAppKey(appKey);
            synthesizer.setText(text);
            
            // 保存合成器引用
            activeSynthesizers.put(sessionId, synthesizer);
            
            logger.info("开始WebSocket语音合成，会话ID: {}, 文本: {}",
                    sessionId, text);
            
            // 发送开始合成确认
            sendMessage(session, createResponseMessage("synthesis_started", "开始语音合成", null));
            
            // 启动语音合成
            synthesizer.start();
            
        } catch (Exception e) {
            logger.error("处理语音合成请求失败，会话ID: {}", sessionId, e);
            sendErrorMessage(session, "语音合成失败: " + e.getMessage());
        }
    }

    /**
     * 处理停止请求
     */
    private void handleStopRequest(WebSocketSession session, String sessionId) {
        try {
            // Stopping when nothing is running is not an error; the client still gets a
            // synthesis_stopped reply.
            stopCurrentSynthesis(sessionId);
            sendMessage(session, createResponseMessage("synthesis_stopped", "语音合成已停止", null));
        } catch (Exception e) {
            logger.error("停止语音合成失败，会话ID: {}", sessionId, e);
            sendErrorMessage(session, "停止合成失败: " + e.getMessage());
        }
    }

    /**
     * 处理ping请求
     */
    private void handlePingRequest(WebSocketSession session, String sessionId) {
        try {
            // The data field carries the server clock in milliseconds, letting the client compare
            // it with its own.
            sendMessage(session, createResponseMessage("pong", "pong", System.currentTimeMillis()));
        } catch (Exception e) {
            logger.error("处理ping请求失败，会话ID: {}", sessionId, e);
        }
    }


    /**
     * 创建语音合成监听器
     */
    private SpeechSynthesizerListener createSynthesizerListener(WebSocketSession session, String sessionId) {
        // The listener captures the session and session ID, so its callbacks reply on the
        // connection that started this synthesis.
        return new SpeechSynthesizerListener() {
            @Override
            public void onComplete(SpeechSynthesizerResponse response) {
                logger.info("WebSocket语音合成完成，会话ID: {}, 任务ID: {}", sessionId, response.getTaskId());
                try {
                    sendMessage(session, createResponseMessage("synthesis_completed", "语音合成完成", response.getTaskId()));

                    // 合成完成后主动关闭SpeechSynthesizer（仅本任务的合成器，新的合成可能已替换它）
                    SpeechSynthesizer synthesizer = activeSynthesizers.get(sessionId);
                    // Only the synthesizer whose task ID matches this response is closed; the
                    // two-argument remove succeeds only if the map still holds that same instance,
                    // so a replacement registered meanwhile stays untouched.
                    if (synthesizer != null && Objects.equals(response.getTaskId(), synthesizer.getTaskId())
                            && activeSynthesizers.remove(sessionId, synthesizer)) {
                        try {
                            synthesizer.close();
                            logger.debug("语音合成完成后主动关闭合成器，会话ID: {}", sessionId);
                        } catch (Exception e) {
                            logger.warn("关闭合成器时发生错误，会话ID: {}", sessionId, e);
                        }
                    }
                } catch (Exception e) {
                    logger.error("发送合成完成消息失败，会话ID: {}", sessionId, e);
                }
            }

            @Override
            public void onMessage(ByteBuffer message) {
                try {
                    // Audio arriving after the client disconnected is dropped without error.
                    if (session.isOpen()) {
                        // 直接发送二进制音频数据
                        byte[] audioData = new byte[message.remaining()];
                        message.get(audioData);
                        // 与文本回复共用会话锁，同一会话一次只发送一条消息
                        synchronized (session) {
                            session.sendMessage(new BinaryMessage(audioData));
                        }

                        logger.debug("发送音频数据，会话ID: {}, 数据大小: {} 字节", sessionId, audioData.length);
                    }
                } catch (Exception e) {
                    logger.error("发送音频数据失败，会话ID: {}", sessionId, e);
                }
            }

            @Override
            public void onFail(SpeechSynthesizerResponse response) {
                // 检查是否是IDLE_TIMEOUT错误，这是正常的连接管理行为
                boolean isIdleTimeout = response.getStatus() == 40000004 &&
                        response.getStatusText() != null &&
                        response.getStatusText().contains("IDLE_TIMEOUT");

                if (isIdleTimeout) {
                    logger.debug("WebSocket语音合成连接空闲超时（正常现象），会话ID: {}, 错误: {}, 状态码: {}",
                            sessionId, response.getStatusText(), response.getStatus());
                } else {
                    logger.error("WebSocket语音合成失败，会话ID: {}, 错误: {}, 状态码: {}",
                            sessionId, response.getStatusText(), response.getStatus());
                    try {
                        sendErrorMessage(session, "语音合成失败: " + response.getStatusText());
                    } catch (Exception e) {
                        logger.error("发送合成失败消息失败，会话ID: {}", sessionId, e);
                    }
                }

                // 无论是否空闲超时，都主动关闭本任务的SpeechSynthesizer（新的合成可能已替换它）
                SpeechSynthesizer synthesizer = activeSynthesizers.get(sessionId);
                // Same task-ID and instance check as in onComplete, so a failure of an older task
                // cannot close the synthesizer of a newer one.
                if (synthesizer != null && Objects.equals(response.getTaskId(), synthesizer.getTaskId())
                        && activeSynthesizers.remove(sessionId, synthesizer)) {
                    try {
                        synthesizer.close();
                        logger.debug("合成失败后主动关闭合成器，会话ID: {}", sessionId);
                    } catch (Exception e) {
                        logger.warn("关闭合成器时发生错误，会话ID: {}", sessionId, e);
                    }
                }
            }
        };
    }

    /**
     * 停止当前的语音合成
     */
    private void stopCurrentSynthesis(String sessionId) {
        // Removes before closing, so a listener callback for this task will find no matching entry
        // and will not close it a second time.
        SpeechSynthesizer synthesizer = activeSynthesizers.remove(sessionId);
        if (synthesizer != null) {
            try {
                synthesizer.close();
                logger.info("停止语音合成，会话ID: {}", sessionId);
            } catch (Exception e) {
                // 如果是因为连接已关闭而导致的异常，不需要记录为警告
                if (e.getMessage() != null && (e.getMessage().contains("closed") || 
                                              e.getMessage().contains("shutdown") || 
                                              e.getMessage().contains("disconnected"))) {
                    logger.debug("合成器已关闭，会话ID: {}", sessionId);
                } else {
                    logger.warn("关闭语音合成器时发生错误，会话ID: {}", sessionId, e);
                }
            }
        } else {
            logger.debug("未找到活动的语音合成器，会话ID: {}", sessionId);
        }
    }

    /**
     * 清理会话资源
     */
    private void cleanupSession(String sessionId) {
        // The ID can be null if the close or error callback fires for a session that never got an
        // ID.
        if (sessionId != null) {
            activeSessions.remove(sessionId);
            stopCurrentSynthesis(sessionId);
        }
    }

    /**
     * 发送消息
     */
    private void sendMessage(WebSocketSession session, String message) {
        try {
            // Send failures are logged and never thrown, so a failed send cannot abort the calling
            // handler or listener.
            // 音频回调与请求线程可能同时发送，同一会话的发送需逐条进行
            synchronized (session) {
                // The open check sits inside the lock, so no other send can run between it and
                // this send; a message for a closed session is silently skipped.
                if (session.isOpen()) {
                    session.sendMessage(new TextMessage(message));
                }
            }
        } catch (Exception e) {
            logger.error("发送WebSocket消息失败", e);
        }
    }

    /**
     * 发送错误消息
     */
    private void sendErrorMessage(WebSocketSession session, String error) {
        // Neither call below throws in practice, since both catch their own failures; this catch
        // is only an extra guard.
        try {
            String errorMessage = createErrorMessage(error);
            sendMessage(session, errorMessage);
        } catch (Exception e) {
            logger.error("发送错误消息失败", e);
        }
    }

    /**
     * 创建响应消息
     */
    private String createResponseMessage(String type, String message, Object data) {
        try {
            // HashMap gives no fixed key order; a null data value is still written as "data":null.
            // A ping, for example, serializes to type "pong", message "pong", data and timestamp
            // both in milliseconds.
            Map<String, Object> response = new HashMap<>();
            response.put("type", type);
            response.put("message", message);
            response.put("data", data);
            response.put("timestamp", System.currentTimeMillis());
            return objectMapper.writeValueAsString(response);
        } catch (Exception e) {
            logger.error("创建响应消息失败", e);
            // A fixed JSON string is returned on failure so callers always have something valid to
            // send.
            return "{\"type\":\"error\",\"message\":\"创建响应消息失败\"}";
        }
    }

    /**
     * 创建错误消息
     */
    private String createErrorMessage(String error) {
        try {
            Map<String, Object> response = new HashMap<>();
            response.put("type", "error");
            response.put("message", error);
            response.put("timestamp", System.currentTimeMillis());
            return objectMapper.writeValueAsString(response);
        } catch (Exception e) {
            logger.error("创建错误消息失败", e);
            return "{\"type\":\"error\",\"message\":\"未知错误\"}";
        }
    }

    /**
     * 生成会话ID
     */
    private String generateSessionId() {
        // The counter starts at 0 and incrementAndGet yields 1 for the first connection, giving an
        // ID of the form "tts_<millis>_1"; the counter keeps IDs distinct even when two
        // connections open within the same millisecond.
        return "tts_" + System.currentTimeMillis() + "_" + sessionCounter.incrementAndGet();
    }

    /**
     * 检查并刷新Token
     */
    private synchronized void refreshTokenIfNeeded() throws Exception {
        // Refreshes once the current time is within 60000 ms of the token's expire time. The
        // expire time is in epoch seconds, so it is converted to milliseconds first.
        if (accessToken == null || System.currentTimeMillis() >= accessToken.getExpireTime() * 1000 - 60000) {
            logger.info("Token即将过期，开始刷新Token");

            // 重新创建AccessToken
            accessToken = new AccessToken(accessKeyId, accessKeySecret, tokenDomain, tokenRegionId, tokenVersion);
            accessToken.apply();

            // 重新创建NLS客户端
            if (client != null) {
                // The old client is shut down before the replacement is assigned; synthesizers
                // created on it are not recreated.
                client.shutdown();
            }
            client = new NlsClient(gatewayUrl, accessToken.getToken());

            logger.info("Token刷新成功，新的过期时间: {}", accessToken.getExpireTime());
        }
    }
}
