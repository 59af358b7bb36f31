/*
 * Sends any object as a Jackson-serialized UTF-8 JSON reply with the given status.
 */
package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;

// 替身共用：以 JSON 回复 HTTP 请求
final class JsonReply {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonReply() {
    }

    static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = MAPPER.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
