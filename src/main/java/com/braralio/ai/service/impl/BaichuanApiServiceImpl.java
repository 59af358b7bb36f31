/*
 * Calls the Baichuan HTTP API for two things: a chat answer to one user prompt, and an embedding
 * vector for a text. Each public method builds a JSON payload naming its configured model and
 * hands it to the private post helper. That helper adds the Bearer key, sends to the base URL plus
 * a fixed path, and parses the body. The caller then reads the first result from the response.
 * Transport errors, non-200 statuses and JSON errors are logged and rethrown as RuntimeException,
 * so callers get either a full result or an exception.
 */
package com.braralio.ai.service.impl;

import com.braralio.ai.service.BaichuanApiService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * AI供应商：百川智能的对话与向量化接口的实现。
 */
@Service
public class BaichuanApiServiceImpl implements BaichuanApiService {
    private static final Logger log = LoggerFactory.getLogger(BaichuanApiServiceImpl.class);

    /**
     * Base URL without an endpoint path; post appends /v1/chat/completions or /v1/embeddings, so a
     * trailing slash here would give a double slash.
     */
    @Value("${baichuan.api.url}")
    private String baichuanApiUrl;

    @Value("${baichuan.api.key}")
    private String baichuanApiKey;

    /**
     * Chat and embedding use separate model settings, each sent as-is in the payload's model
     * field.
     */
    @Value("${baichuan.api.chat-model}")
    private String chatModel;

    @Value("${baichuan.api.embedding-model}")
    private String embeddingModel;

    /**
     * Built with the no-argument constructor and shared by both requests.
     */
    private final RestTemplate restTemplate = new RestTemplate();

    /**
     * 查询百川智能 API 并获取响应。
     *
     * @param prompt 用户输入的问题
     * @return AI 生成的回答
     * @throws RuntimeException 调用失败或响应无法解析时
     */
    @Override
    public String queryBaichuanAPI(String prompt) {
        // 构建请求体：messages 中放用户问题
        JSONObject message = new JSONObject();
        // The messages array holds only this one user message, so no earlier turns or system
        // instruction are sent.
        message.put("role", "user");
        message.put("content", prompt);
        JSONObject payload = new JSONObject();
        payload.put("model", chatModel);
        payload.put("messages", new JSONArray().put(message));

        // post throws on any transport, status or JSON failure, so only a parsed object reaches
        // the extraction below.
        JSONObject jsonResponse = post("/v1/chat/completions", payload, "百川对话");
        try {
            // 回答在 choices[0].message.content 中
            return jsonResponse.getJSONArray("choices")
                    .getJSONObject(0)
                    .getJSONObject("message")
                    .getString("content");
        } catch (JSONException e) {
            // A response such as {"choices":[]} fails at getJSONObject(0) and is reported here, as
            // is a message with no content.
            log.error("百川对话响应解析失败：{}", e.getMessage());
            throw new RuntimeException("百川对话响应解析失败：" + e.getMessage(), e);
        }
    }

    /**
     * 调用百川智能的向量化服务，将文本转换为向量表示。
     *
     * @param text 要向量化的文本内容
     * @return 文本对应的向量表示
     * @throws RuntimeException 调用失败或响应无法解析时，文档不会被保存
     */
    @Override
    public float[] vectorizeText(String text) {
        JSONObject payload = new JSONObject();
        // The input is a single string, so exactly one embedding is expected, at data[0].
        payload.put("model", embeddingModel);
        payload.put("input", text);

        JSONObject jsonResponse = post("/v1/embeddings", payload, "百川向量化");
        try {
            // 向量在 data[0].embedding 中
            JSONArray embedding = jsonResponse.getJSONArray("data")
                    .getJSONObject(0)
                    .getJSONArray("embedding");
            // The array is sized to whatever length comes back, so the dimension follows the model
            // rather than a constant. A non-numeric element makes getFloat throw, which is
            // reported below.
            float[] vector = new float[embedding.length()];
            for (int i = 0; i < vector.length; i++) {
                vector[i] = embedding.getFloat(i);
            }
            return vector;
        } catch (JSONException e) {
            log.error("百川向量化响应解析失败：{}", e.getMessage());
            throw new RuntimeException("百川向量化响应解析失败：" + e.getMessage(), e);
        }
    }

    /**
     * 以 Bearer 密钥向百川 API 发送 POST 请求，返回响应体的 JSON。
     *
     * @throws RuntimeException 请求失败或状态码不是 200 时
     */
    private JSONObject post(String path, JSONObject payload, String action) {
        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        // The header value is the literal "Bearer " followed by the configured key.
        headers.set("Authorization", "Bearer " + baichuanApiKey);
        headers.set("Content-Type", "application/json");
        // The body is already serialized to a string, so the explicit Content-Type header is what
        // marks it as JSON.
        HttpEntity<String> requestEntity = new HttpEntity<>(payload.toString(), headers);

        ResponseEntity<String> response;
        try {
            // 4xx、5xx 时 RestTemplate 抛出异常
            response = restTemplate.exchange(baichuanApiUrl + path, HttpMethod.POST, requestEntity, String.class);
        } catch (RestClientException e) {
            log.error("{}请求失败：{}", action, e.getMessage());
            throw new RuntimeException(action + "请求失败：" + e.getMessage(), e);
        }
        // Only non-error statuses reach this check, so a 201 or 204 from the server is still
        // treated as a failure.
        if (response.getStatusCode() != HttpStatus.OK) {
            log.error("{}请求失败，状态码：{}", action, response.getStatusCode());
            throw new RuntimeException(action + "请求失败，状态码：" + response.getStatusCode());
        }
        try {
            // An empty body or a top-level JSON array also fails here, since a JSONObject must
            // start with a brace.
            return new JSONObject(response.getBody());
        } catch (JSONException e) {
            log.error("{}响应不是合法的 JSON：{}", action, e.getMessage());
            throw new RuntimeException(action + "响应不是合法的 JSON：" + e.getMessage(), e);
        }
    }
}
