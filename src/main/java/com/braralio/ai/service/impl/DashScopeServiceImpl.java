/*
 * Sends one user question to the DashScope text-generation endpoint and returns the model's answer
 * text. Transport errors, non-200 statuses and JSON errors are logged and turned into the fixed
 * fallback sentence instead of an exception. A caller therefore cannot tell a failure from a real
 * answer except by comparing the text.
 */
package com.braralio.ai.service.impl;

import com.braralio.ai.service.DashScopeService;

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
 * AI供应商：通义千问（DashScope）文本生成接口的实现。
 */
@Service
public class DashScopeServiceImpl implements DashScopeService {
    private static final Logger log = LoggerFactory.getLogger(DashScopeServiceImpl.class);

    // 调用失败时返回给用户的提示，作为文档内容展示
    private static final String FALLBACK_ANSWER = "AI 服务暂时不可用，请稍后再试。";

    /**
     * Host part only; generateResponse appends the fixed text-generation path to it.
     */
    @Value("${dashscope.api.url}")
    private String dashScopeApiUrl;

    @Value("${dashscope.api.key}")
    private String dashScopeApiKey;

    @Value("${dashscope.api.model}")
    private String dashScopeModel;

    /**
     * One template with default settings, reused for every call.
     */
    private final RestTemplate restTemplate = new RestTemplate();

    /**
     * 向通义千问提问并返回回答文本。
     * 调用失败时不抛异常，返回提示文本，搜索接口照常返回结果。
     *
     * @param input 用户的问题
     * @return AI 的回答，失败时为提示文本
     */
    @Override
    public String generateResponse(String input) {
        // 文本生成的URL
        String url = dashScopeApiUrl + "/api/v1/services/aigc/text-generation/generation";

        // 设置请求头
        HttpHeaders headers = new HttpHeaders();
        // The header value is the literal "Bearer " followed by the configured key.
        headers.set("Authorization", "Bearer " + dashScopeApiKey);
        headers.set("Content-Type", "application/json");

        // 构建请求体：input.messages 中放用户问题，result_format 为 message 时回答在 output.choices 中
        JSONObject message = new JSONObject();
        message.put("role", "user");
        message.put("content", input);
        JSONObject payload = new JSONObject();
        payload.put("model", dashScopeModel);
        // Unlike the Baichuan payload, the messages array sits inside an input object rather than
        // at the top level.
        payload.put("input", new JSONObject().put("messages", new JSONArray().put(message)));
        // The read path below relies on this setting; if it is dropped or changed, each reply
        // takes a different shape and every call ends in the fallback.
        payload.put("parameters", new JSONObject().put("result_format", "message"));

        HttpEntity<String> requestEntity = new HttpEntity<>(payload.toString(), headers);

        try {
            // 发送POST请求并获取响应（4xx、5xx 时 RestTemplate 抛出异常）
            ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, String.class);
            // Only a 2xx status other than 200 reaches this branch, because exchange throws on 4xx
            // and 5xx.
            if (response.getStatusCode() != HttpStatus.OK) {
                log.error("通义千问调用失败，状态码：{}", response.getStatusCode());
                return FALLBACK_ANSWER;
            }
            // 回答在 output.choices[0].message.content 中
            JSONObject jsonResponse = new JSONObject(response.getBody());
            return jsonResponse.getJSONObject("output")
                    .getJSONArray("choices")
                    .getJSONObject(0)
                    .getJSONObject("message")
                    .getString("content");
        } catch (RestClientException | JSONException e) {
            // Passing e as the last argument logs the stack trace along with the message.
            log.error("通义千问调用失败：{}", e.getMessage(), e);
            return FALLBACK_ANSWER;
        }
    }
}
