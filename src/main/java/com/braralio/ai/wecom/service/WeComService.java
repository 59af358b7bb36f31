package com.braralio.ai.wecom.service;

import com.braralio.ai.model.BaseResponse;
import com.braralio.ai.model.ChatMessage;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * 企业微信服务类，用于与企业微信 API 进行交互，处理消息发送与外部联系人获取等功能。
 */
@Service
public class WeComService {

    // 企业ID
    private static final String CORP_ID = "YOUR_CORP_ID";

    // 应用Secret，用于获取 Access Token
    private static final String SECRET = "YOUR_APP_SECRET";

    // 微客服Secret，用于获取 微客服 Access Token
    private static final String CUSTOMER_CONTACT_SECRET = "YOUR_CUSTOMER_CONTACT_SECRET";


    // 企业微信 API 地址，未配置时使用企业微信的真实地址
    @Value("${wecom.api.base-url:https://qyapi.weixin.qq.com}")
    private String baseUrl;

    // 消息发送URL
    private static final String MESSAGE_URL = "/cgi-bin/kf/send_msg?access_token=";

    // 获取 Access Token URL
    private static final String TOKEN_URL = "/cgi-bin/gettoken?corpid="+CORP_ID+"&corpsecret="+CUSTOMER_CONTACT_SECRET;

    // 获取外部联系人列表 URL
    private static final String LIST_EXTERNAL_CONTACTS_URL = "/cgi-bin/externalcontact/list?access_token=%s&userid=%s";

    // RestTemplate 实例，用于发送 HTTP 请求
    private final RestTemplate restTemplate = new RestTemplate();

    // ObjectMapper 实例，用于处理 JSON 数据
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * 获取企业微信的 Access Token。
     *
     * @return Access Token字符串，如果获取失败则返回null。
     */
    public String getAccessToken() {
        // A new token is fetched on every call, with nothing cached. TOKEN_URL carries
        // CUSTOMER_CONTACT_SECRET, so the token comes from the customer-service secret, not
        // SECRET.
        try {
            // 调用企业微信 API 获取 Access Token
            String response = restTemplate.getForObject(baseUrl + TOKEN_URL, String.class);

            // 解析 JSON 响应
            JsonNode jsonNode = objectMapper.readTree(response);

            // 如果返回的 errcode 为 0，表示成功获取 Access Token
            if (jsonNode.get("errcode").asInt() == 0) {
                // If errcode or access_token is missing, get() returns null and the call throws.
                // The catch below turns that into a null return.
                return jsonNode.get("access_token").asText();
            } else {
                return null;  // errcode 非 0 时返回 null
            }
        } catch (Exception e) {
            // Every failure, whether network, parse or a missing field, gives the same null
            // result.
            e.printStackTrace();
            return null;  // 请求或解析出错时返回 null
        }
    }

    /**
     * 发送消息到企业微信。
     *
     * @param message 聊天消息对象
     * @return 发送结果
     */
    public BaseResponse<String> sendMessageToWeCom(ChatMessage message) {
        // 获取 Access Token
        String accessToken = getAccessToken();

        // 如果无法获取 Access Token，直接返回错误
        if (accessToken == null) {
            // Token failures are reported with the literal code "500", not the WeCom errcode.
            return BaseResponse.error("500", "获取 AccessToken 失败");
        }

        // 构建消息请求体
        Map<String, Object> messageData = new HashMap<>();
        messageData.put("touser", message.getToUser());  // 目标用户从消息中动态获取
        // The sending account is fixed here, so every message goes out from the same
        // customer-service account.
        messageData.put("open_kfid","YOUR_OPEN_KFID");
        messageData.put("msgtype", "text"); // 消息类型为文本

        // 构造文本消息内容
        Map<String, String> textContent = new HashMap<>();
        textContent.put("content", message.getMessage());  // 消息内容从消息中动态获取
        messageData.put("text", textContent);

        try {
            // 调用企业微信 API 发送消息
            String response = restTemplate.postForObject(baseUrl + MESSAGE_URL + accessToken, messageData, String.class);

            // 解析 JSON 响应
            JsonNode jsonNode = objectMapper.readTree(response);

            // 如果返回的 errcode 为 0，表示成功发送消息
            if (jsonNode.get("errcode").asInt() == 0) {
                return BaseResponse.success("Message sent successfully");
            } else {
                // toString() on the errcode node gives its JSON text, so errcode 40014 becomes the
                // code "40014".
                return BaseResponse.error(jsonNode.get("errcode").toString(), jsonNode.get("errmsg").asText());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Transport and parse errors are all reported as "500", so the real cause is only in
            // the printed stack trace.
            return BaseResponse.error("500", "发送消息失败");
        }
    }

    /**
     * 获取企业微信外部联系人列表。
     *
     * @param userId 内部员工的 userId
     * @return 外部联系人 userId 列表
     */
    public BaseResponse<List<String>> getExternalContacts(String userId) {
        // 获取 Access Token
        String accessToken = getAccessToken();

        // 如果无法获取 Access Token，直接返回错误
        if (accessToken == null) {
            return BaseResponse.error("500", "获取 AccessToken 失败");
        }

        // The token and userId are put into the URL by String.format exactly as given.
        try {
            // 构造请求 URL
            String url = baseUrl + String.format(LIST_EXTERNAL_CONTACTS_URL, accessToken, userId);

            // 调用企业微信 API 获取外部联系人列表
            String response = restTemplate.getForObject(url, String.class);

            // 解析 JSON 响应
            JsonNode jsonNode = objectMapper.readTree(response);

            // 如果返回的 errcode 为 0，表示成功获取外部联系人列表
            if (jsonNode.get("errcode").asInt() == 0) {
                // 提取出 external_userid 字段并转换为 List<String>
                List<String> externalUserIds = objectMapper.convertValue(jsonNode.get("external_userid"), List.class);
                // A raw List.class conversion is used, so element types are not checked. A missing
                // external_userid field gives a null list.
                return BaseResponse.success(externalUserIds);
            } else {
                return BaseResponse.error(jsonNode.get("errcode").toString(), jsonNode.get("errmsg").asText());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a missing errcode field, ends up as this generic "500"
            // error.
            return BaseResponse.error("500", "获取外部联系人失败");
        }
    }
}
