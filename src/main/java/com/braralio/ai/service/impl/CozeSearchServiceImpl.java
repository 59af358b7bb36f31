/*
 * Talks to the Coze HTTP API in two ways. createConversation sends a blocking RestTemplate POST
 * and returns the new conversation id from the JSON body. The WebSocket chatWithCoze posts one
 * user message to the chat endpoint through OkHttp and returns at once. Its callback then reads
 * the streamed event/data lines, forwards answer deltas to the socket as they arrive, sends the
 * collected follow-up suggestions as one final frame, and stores the whole reply through
 * ChatService. Both calls share the configured base URL and bearer token.
 */
package com.braralio.ai.service.impl;

import com.braralio.ai.model.ChatMessage;
import com.braralio.ai.model.CozeChatRequest;
import com.braralio.ai.service.ChatService;
import com.braralio.ai.service.CozeSearchService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;

@Service
public class CozeSearchServiceImpl implements CozeSearchService {
    private static final Logger log = LoggerFactory.getLogger(CozeSearchServiceImpl.class);

    /**
     * Base address; the paths /v1/conversation/create and /v3/chat are appended directly, so it
     * should not end with a slash.
     */
    @Value("${coze.api.url}")
    private String cozeApiUrl;

    /**
     * Sent as a Bearer token in the Authorization header of both the create request and the chat
     * request.
     */
    @Value("${coze.api.token}")
    private String cozeApiToken;

    /**
     * Persists the finished bot reply once a streamed chat completes.
     */
    @Autowired
    private ChatService chatService;

    /**
     * Used only for the synchronous create call; with its default error handler, 4xx and 5xx
     * replies throw instead of returning.
     */
    private final RestTemplate restTemplate = new RestTemplate();

    // OkHttpClient 实例
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)  // 设置连接超时时间
            .writeTimeout(10, TimeUnit.SECONDS)    // 设置写入超时时间
            .readTimeout(0, TimeUnit.SECONDS)      // 设置读取超时时间（0表示无限等待）
            .build();

    /**
     * 创建一个空的会话
     *
     * @return 会话ID，失败时为 null
     */
    @Override
    public String createConversation() {
        // 创建会话的URL
        String url = cozeApiUrl + "/v1/conversation/create";

        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", "Bearer " + cozeApiToken);
        headers.set("Content-Type", "application/json");

        // 设置请求体
        HttpEntity<String> requestEntity = new HttpEntity<>("{}", headers);

        // 发送POST请求并获取响应
        ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, String.class);

        // 检查响应状态
        if (response.getStatusCode() == HttpStatus.OK) {
            // 会话ID在响应体的 data.id 中
            JSONObject jsonResponse = new JSONObject(response.getBody());
            // If the data or id field is missing, org.json throws a JSONException, which reaches
            // the caller instead of a null result.
            return jsonResponse.getJSONObject("data").getString("id");
        } else {
            // 处理错误情况
            log.error("创建会话失败，状态码：{}", response.getStatusCode());
            // Only reached for statuses other than 200 that RestTemplate does not treat as errors,
            // for example 201.
            return null;
        }
    }

    /**
     * 和智能体进行对话
     *
     * @param cozeChatRequest 请求参数
     * @return 不会超时的 SseEmitter
     */
    @Override
    public SseEmitter chatWithCoze(CozeChatRequest cozeChatRequest) {
        SseEmitter emitter = new SseEmitter(0L); // 设置为 0L 以避免超时
        return emitter;
    }


    /**
     * Returns as soon as the request is queued. All output reaches the client later through the
     * session from an OkHttp worker thread, so callers get no return value and no exception for
     * remote failures.
     */
    @Override
    public void chatWithCoze(CozeChatRequest cozeChatRequest, WebSocketSession session) {
        // 对话的 URL，会话 ID 作为查询参数 conversation_id 传入，使智能体在原会话中延续上下文
        HttpUrl url = HttpUrl.parse(cozeApiUrl + "/v3/chat").newBuilder()
                .addQueryParameter("conversation_id", cozeChatRequest.getConversationId())
                .build();

        // 构建请求体
        JSONObject payload = new JSONObject();
        // The parser below acts only on lines that start with event: or data:, so a response
        // without such lines forwards nothing except the follow-up marker.
        payload.put("bot_id", cozeChatRequest.getBotId());
        payload.put("user_id", cozeChatRequest.getUserId());
        payload.put("stream", cozeChatRequest.isStream());
        payload.put("auto_save_history", cozeChatRequest.isAutoSaveHistory());

        // 构建 additional_messages 数组
        JSONArray additionalMessagesArray = new JSONArray();
        // Each call sends exactly one message; earlier turns are not resent and are reached only
        // through conversation_id.
        JSONObject additionalMsg = new JSONObject();
        additionalMsg.put("role", cozeChatRequest.getRole());
        additionalMsg.put("content", cozeChatRequest.getContent());
        additionalMsg.put("content_type", cozeChatRequest.getContentType());
        additionalMessagesArray.put(additionalMsg);

        payload.put("additional_messages", additionalMessagesArray);

        // 创建请求体
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), payload.toString());

        // 创建请求
        Request cozeRequest = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + cozeApiToken)
                .addHeader("Content-Type", "application/json")
                .post(body)
                .build();

        // 异步发送请求以避免阻塞
        client.newCall(cozeRequest).enqueue(new Callback() {
            // Network-level failure, such as a refused connection or a connect timeout: the client
            // is told through a text frame, and nothing is saved.
            @Override
            public void onFailure(Call call, IOException e) {
                log.error("Coze API 请求失败", e);
                try {
                    session.sendMessage(new TextMessage("Coze API 请求失败：" + e.getMessage()));
                } catch (IOException ioException) {
                    log.error("通过 WebSocket 发送错误消息失败", ioException);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status outside 200-299: the client receives the Response's string form, and
                // nothing is parsed or saved.
                if (!response.isSuccessful()) {
                    String errMsg = "Unexpected code " + response;
                    log.error(errMsg);
                    try {
                        session.sendMessage(new TextMessage(errMsg));
                    } catch (IOException ioException) {
                        log.error("通过 WebSocket 发送错误消息失败", ioException);
                    }
                    // 关闭响应体，释放连接
                    response.close();
                    return;
                }

                // Collects only delta text, so it matches what the client saw before the follow-up
                // frame.
                StringBuilder contentResponse = new StringBuilder();  // 用于存储完整的回复文本
                StringBuilder followResponse = new StringBuilder();  // 存储follow_up_response用于最后保存到消息数据表
                // Because the marker goes in first, both the follow-up frame and the stored
                // message carry it even when no follow-ups arrive.
                followResponse.append("#@$%");  // 添加分隔符，用于区别回答和后续建议的问题
                // Holds the name from the latest event: line; it applies to every later data: line
                // until the next event: line replaces it.
                String currentEvent = null;

                // Closing the reader at the end of this try also closes the response body stream.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        log.info("Coze API 流式响应: " + line);  // 记录每行响应供调试使用

                        // For the pair event:conversation.message.delta followed by
                        // data:{"content":"Hel"}, this branch stores the event name and the next
                        // branch forwards Hel.
                        if (line.startsWith("event:")) {
                            currentEvent = line.substring("event:".length()).trim();
                        } else if (line.startsWith("data:")) {
                            String dataPart = line.substring("data:".length()).trim();

                            // A data line whose value is the quoted string "[DONE]", or whose
                            // value is empty, carries no payload and is skipped before JSON
                            // parsing.
                            if (dataPart.equals("\"[DONE]\"") || dataPart.isEmpty()) {
                                continue;
                            }

                            try {
                                JSONObject json = new JSONObject(dataPart);

                                // 检查是否有 content 字段
                                if (json.has("content")) {
                                    String content = json.getString("content");
                                    if (content != null && !content.isEmpty()) {
                                        // Content under any other event name is neither forwarded
                                        // nor accumulated, so only delta pieces make up the
                                        // answer.
                                        if ("conversation.message.delta".equals(currentEvent)) {
                                            session.sendMessage(new TextMessage(content));  // 发送到前端
                                            contentResponse.append(content);  // 将内容拼接用于最终保存
                                        }
                                    }
                                }

                                // 检查是否有 type 字段
                                if (json.has("type")) {
                                    String type = json.getString("type");
                                    if (type.equals("follow_up")) {  // 如果是 follow_up 类型，追加到 followResponse
                                        String content = json.getString("content");
                                        // Items are appended with no separator between them:
                                        // follow-ups A? and B? yield the marker followed by A?B?.
                                        followResponse.append(content);  // 保存到 followResponse
                                    }
                                }
                            } catch (Exception e) {
                                // A bad line is logged and skipped, and the loop continues with
                                // the next line. This covers a follow_up object without a string
                                // content and a failed send of one delta.
                                log.error("解析流式响应中的 JSON 失败", e);  // 记录解析错误
                            }
                        }
                    }

                    // 所有 content 消息发送完毕后，再把 followResponse 作为新消息发送给前端
                    session.sendMessage(new TextMessage(followResponse.toString()));  // 发送 followResponse

                    // 保存完整的消息到数据库（contentResponse 和 followResponse 一起保存）
                    ChatMessage aiMessage = new ChatMessage();
                    // Stored as sent from the bot to the user. For answer Hi and follow-up A?, the
                    // message is Hi, then the marker, then A?.
                    aiMessage.setFromUser(cozeChatRequest.getBotId());
                    aiMessage.setToUser(cozeChatRequest.getUserId());  // 当前用户 ID 作为接收者
                    aiMessage.setMessage(contentResponse.toString() + followResponse.toString());  // 保存内容和后续问题
                    aiMessage.setConversionId(cozeChatRequest.getConversationId());  // 设置会话 ID
                    aiMessage.setMsgType("auto");  // 标记为自动消息
                    aiMessage.setDelivered(1);  // 标记为已交付
                    // Reached only when the stream ends normally; an exception while reading skips
                    // the save.
                    chatService.saveMessage(aiMessage);   // 保存到数据库
                } catch (Exception e) {
                    // Covers read errors, a failed final send and a failed save; on this path the
                    // client gets no error frame.
                    log.error("读取 Coze API 流式响应时发生错误", e);
                }
            }
        });
    }
}
