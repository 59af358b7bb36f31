// 替身：本机的百川智能 API 替身（对话与文本向量化），只供开发与测试使用，不是真实服务。
// 这里跑不了模型：对话回答由最后一条用户消息拼出；向量由文本的字符二元组散列得到（1024 维，L2 归一化），同一文本得到同一向量。
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.UUID;

public class BaichuanStub {
    private static final String API_KEY = "local-baichuan-key";
    private static final int DIMENSIONS = 1024;
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private interface Handler {
        ObjectNode handle(JsonNode req) throws BadRequest;
    }

    private static class BadRequest extends Exception {
        BadRequest(String message) {
            super(message);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/chat/completions", ex -> serve(ex, BaichuanStub::chat));
        server.createContext("/v1/embeddings", ex -> serve(ex, BaichuanStub::embeddings));
        server.start();
        System.out.println("Baichuan 替身已启动，端口 " + port);
    }

    /** 公共部分：方法、密钥与 JSON 的检查，出错时按 OpenAI 风格返回 error 对象。 */
    private static void serve(HttpExchange ex, Handler handler) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        if (!"POST".equals(ex.getRequestMethod())) {
            JsonReply.send(ex, 405, error("method_not_allowed", "Only POST is supported."));
            return;
        }
        if (!("Bearer " + API_KEY).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            JsonReply.send(ex, 401, error("invalid_api_key", "Incorrect API key provided."));
            return;
        }
        try {
            JsonNode req;
            try {
                req = MAPPER.readTree(raw);
            } catch (IOException e) {
                throw new BadRequest("Request body is not valid JSON.");
            }
            if (req == null || !req.path("model").isTextual() || req.path("model").asText().isEmpty()) {
                throw new BadRequest("model is required.");
            }
            JsonReply.send(ex, 200, handler.handle(req));
        } catch (BadRequest e) {
            JsonReply.send(ex, 400, error("invalid_request", e.getMessage()));
        }
    }

    private static ObjectNode chat(JsonNode req) throws BadRequest {
        String question = null;
        for (JsonNode m : req.path("messages")) {
            if ("user".equals(m.path("role").asText()) && m.path("content").isTextual()) {
                question = m.path("content").asText();
            }
        }
        if (question == null || question.isBlank()) {
            throw new BadRequest("messages must contain a user message.");
        }
        String q = question.trim();
        String answer = "关于「" + q + "」：这是本机替身的回答，问题共 " + q.codePointCount(0, q.length())
                + " 个字，不是医学建议，请咨询专业医生。";
        System.out.println("对话：" + q);

        ObjectNode body = MAPPER.createObjectNode();
        body.put("id", "chatcmpl-" + UUID.randomUUID().toString().replace("-", ""));
        body.put("object", "chat.completion");
        body.put("created", System.currentTimeMillis() / 1000);
        body.put("model", req.path("model").asText());
        ObjectNode choice = body.putArray("choices").addObject();
        choice.put("index", 0);
        ObjectNode message = choice.putObject("message");
        message.put("role", "assistant");
        message.put("content", answer);
        choice.put("finish_reason", "stop");
        // Usage counts Unicode code points of the trimmed question and answer, whereas the real
        // service reports counts from its model tokenizer.
        int prompt = q.codePointCount(0, q.length());
        int completion = answer.codePointCount(0, answer.length());
        ObjectNode usage = body.putObject("usage");
        usage.put("prompt_tokens", prompt);
        usage.put("completion_tokens", completion);
        usage.put("total_tokens", prompt + completion);
        return body;
    }

    private static ObjectNode embeddings(JsonNode req) throws BadRequest {
        JsonNode input = req.path("input");
        if (!input.isTextual() || input.asText().isBlank()) {
            throw new BadRequest("input must be a non-empty string.");
        }
        String text = input.asText();
        ObjectNode body = MAPPER.createObjectNode();
        body.put("object", "list");
        ObjectNode item = body.putArray("data").addObject();
        item.put("object", "embedding");
        ArrayNode embedding = item.putArray("embedding");
        for (float v : vectorize(text)) {
            embedding.add(v);
        }
        item.put("index", 0);
        int tokens = text.codePointCount(0, text.length());
        body.put("model", req.path("model").asText());
        ObjectNode usage = body.putObject("usage");
        usage.put("prompt_tokens", tokens);
        usage.put("total_tokens", tokens);
        System.out.println("向量化 1 段文本");
        return body;
    }

    /** 把文本的字符二元组（只有一个字时用这个字）散列到 1024 维，正负号也由散列决定，最后 L2 归一化。 */
    static float[] vectorize(String text) {
        int[] cps = text.toLowerCase().codePoints().filter(c -> !Character.isWhitespace(c)).toArray();
        double[] v = new double[DIMENSIONS];
        if (cps.length == 1) {
            add(v, cps[0] * 31);
        }
        for (int i = 0; i + 1 < cps.length; i++) {
            add(v, cps[i] * 1_000_003 + cps[i + 1]);
        }
        double norm = 0;
        for (double x : v) {
            norm += x * x;
        }
        norm = Math.sqrt(norm);
        float[] out = new float[DIMENSIONS];
        for (int i = 0; i < DIMENSIONS; i++) {
            out[i] = norm == 0 ? 0f : (float) (v[i] / norm);
        }
        return out;
    }

    private static void add(double[] v, int key) {
        // 混合散列位，低位定维度，高位定正负
        int h = key * 0x9E3779B1;
        h ^= h >>> 15;
        h *= 0x85EBCA6B;
        h ^= h >>> 13;
        v[Math.floorMod(h, DIMENSIONS)] += (h >>> 31) == 0 ? 1 : -1;
    }

    private static ObjectNode error(String code, String message) {
        ObjectNode body = MAPPER.createObjectNode();
        ObjectNode err = body.putObject("error");
        err.put("code", code);
        err.put("message", message);
        err.put("type", "invalid_request_error");
        return body;
    }
}
