// 替身：本机的阿里云 DashScope（通义千问文本生成）替身，只供开发与测试使用，不是真实服务。
// 这里跑不了模型：回答由问题本身拼出（复述问题、字数与其中的词），格式与真实接口一致。
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class DashScopeStub {
    private static final String API_KEY = "local-dashscope-key";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/services/aigc/text-generation/generation", DashScopeStub::generate);
        server.start();
        System.out.println("DashScope 替身已启动，端口 " + port);
    }

    private static void generate(HttpExchange ex) throws IOException {
        String requestId = UUID.randomUUID().toString();
        byte[] raw = ex.getRequestBody().readAllBytes();
        if (!"POST".equals(ex.getRequestMethod())) {
            JsonReply.send(ex, 405, error("InvalidParameter", "Only POST is supported.", requestId));
            return;
        }
        if (!("Bearer " + API_KEY).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            JsonReply.send(ex, 401, error("InvalidApiKey", "Invalid API-key provided.", requestId));
            return;
        }
        JsonNode req;
        try {
            req = MAPPER.readTree(raw);
        } catch (IOException e) {
            JsonReply.send(ex, 400, error("InvalidParameter", "Request body is not valid JSON.", requestId));
            return;
        }
        if (req == null || !req.path("model").isTextual() || req.path("model").asText().isEmpty()) {
            JsonReply.send(ex, 400, error("InvalidParameter", "Model not specified.", requestId));
            return;
        }
        // 问题取 input.messages 中最后一条 user 消息
        String prompt = null;
        for (JsonNode m : req.path("input").path("messages")) {
            if ("user".equals(m.path("role").asText()) && m.path("content").isTextual()) {
                prompt = m.path("content").asText();
            }
        }
        if (prompt == null || prompt.isBlank()) {
            JsonReply.send(ex, 400, error("InvalidParameter", "Input messages must not be empty.", requestId));
            return;
        }

        // Request parameters such as result_format are never read, so the reply is always
        // message-style. The real service can return output.text instead when text format is asked
        // for.
        String answer = answer(prompt);
        // 回答按 result_format 为 message 的格式放在 output.choices 中
        ObjectNode output = MAPPER.createObjectNode();
        ObjectNode choice = output.putArray("choices").addObject();
        choice.put("finish_reason", "stop");
        ObjectNode message = choice.putObject("message");
        message.put("role", "assistant");
        message.put("content", answer);
        ObjectNode body = MAPPER.createObjectNode();
        body.set("output", output);
        ObjectNode usage = body.putObject("usage");
        // Usage counts code points, whereas the real service reports model tokens.
        int in = prompt.codePointCount(0, prompt.length());
        int out = answer.codePointCount(0, answer.length());
        usage.put("input_tokens", in);
        usage.put("output_tokens", out);
        usage.put("total_tokens", in + out);
        body.put("request_id", requestId);
        System.out.println("文本生成：" + prompt);
        JsonReply.send(ex, 200, body);
    }

    /** 由问题拼出回答：复述问题，给出字数和问题中的词（按非字母数字切分）。 */
    static String answer(String prompt) {
        String q = prompt.trim();
        Set<String> words = new LinkedHashSet<>();
        for (String w : q.split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return "关于「" + q + "」：本地资料中没有找到相关内容。您的问题共 " + q.codePointCount(0, q.length())
                + " 个字，涉及：" + String.join("、", words)
                + "。这是本机替身根据问题生成的说明，不是医学建议，请咨询专业医生。";
    }

    private static ObjectNode error(String code, String message, String requestId) {
        ObjectNode body = MAPPER.createObjectNode();
        body.put("code", code);
        body.put("message", message);
        body.put("request_id", requestId);
        return body;
    }
}
