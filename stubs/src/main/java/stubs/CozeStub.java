// 替身：本机的 Coze API 替身（只实现创建会话），只供开发与测试使用，不是真实服务
package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicLong;

public class CozeStub {
    private static final String TOKEN = "local-coze-token";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    // 会话ID：与真实服务一样是 19 位数字串，从启动时刻起递增，保证唯一
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() * 1_000_000L);

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/conversation/create", CozeStub::createConversation);
        server.start();
        System.out.println("Coze 替身已启动，端口 " + port);
    }

    private static void createConversation(HttpExchange ex) throws IOException {
        // The body is read and ignored, so messages or meta_data sent by the caller are not kept.
        // The real Coze call accepts both.
        ex.getRequestBody().readAllBytes();
        if (!"POST".equals(ex.getRequestMethod())) {
            JsonReply.send(ex, 405, error(4000, "method not allowed"));
            return;
        }
        if (!("Bearer " + TOKEN).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            JsonReply.send(ex, 401, error(4100, "authentication is invalid"));
            return;
        }
        ObjectNode data = MAPPER.createObjectNode();
        data.put("id", Long.toString(NEXT_ID.incrementAndGet()));
        data.put("created_at", System.currentTimeMillis() / 1000);
        data.putObject("meta_data");
        ObjectNode body = MAPPER.createObjectNode();
        body.put("code", 0);
        body.put("msg", "");
        body.set("data", data);
        System.out.println("创建会话 " + data.get("id").asText());
        JsonReply.send(ex, 200, body);
    }

    private static ObjectNode error(int code, String msg) {
        ObjectNode body = MAPPER.createObjectNode();
        body.put("code", code);
        body.put("msg", msg);
        return body;
    }
}
