// 替身：本机的企业微信 API 替身，只供开发与测试使用，不是真实服务。
// 提供 gettoken、kf/send_msg、externalcontact/list，返回企业微信同样格式的 errcode/errmsg。
// 企业、客服帐号、员工与其外部联系人是替身自带的少量数据（见下方常量）。
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeComStub {
    // 替身中的企业与客服应用 Secret（与服务代码中的占位值一致）
    private static final String CORP_ID = "YOUR_CORP_ID";
    private static final String CORP_SECRET = "YOUR_CUSTOMER_CONTACT_SECRET";
    private static final Set<String> OPEN_KFIDS = Set.of("YOUR_OPEN_KFID");
    private static final long TOKEN_EXPIRES_IN = 7200;

    // 员工 userid -> 其外部联系人 external_userid
    private static final Map<String, List<String>> EXTERNAL_CONTACTS = Map.of(
            "zhangsan", List.of("wmEXT0001zhangsanA", "wmEXT0002zhangsanB"),
            "lisi", List.of("wmEXT0003lisiA"),
            "wangwu", List.of());

    private static final ObjectMapper MAPPER = new ObjectMapper();
    // access_token -> 过期时刻（毫秒）
    private static final Map<String, Long> TOKENS = new ConcurrentHashMap<>();
    // 已发送的消息
    private static final List<JsonNode> SENT = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cgi-bin/gettoken", ex -> handle(ex, WeComStub::getToken));
        server.createContext("/cgi-bin/kf/send_msg", ex -> handle(ex, WeComStub::sendMsg));
        server.createContext("/cgi-bin/externalcontact/list", ex -> handle(ex, WeComStub::listContacts));
        server.start();
        System.out.println("企业微信 API 替身已启动，端口 " + port);
    }

    private interface Api {
        ObjectNode call(Map<String, String> query, byte[] body) throws Exception;
    }

    private static void handle(HttpExchange ex, Api api) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            ObjectNode result;
            try {
                result = api.call(query(ex.getRequestURI().getRawQuery()), body);
            } catch (Exception e) {
                e.printStackTrace();
                result = error(-1, "system error");
            }
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + result);
            JsonReply.send(ex, 200, result);
        }
    }

    // GET /cgi-bin/gettoken?corpid=&corpsecret=
    private static ObjectNode getToken(Map<String, String> query, byte[] body) {
        String corpId = query.get("corpid");
        String secret = query.get("corpsecret");
        if (corpId == null || corpId.isEmpty()) {
            return error(41002, "corpid missing");
        }
        if (secret == null || secret.isEmpty()) {
            return error(41004, "corpsecret missing");
        }
        if (!CORP_ID.equals(corpId)) {
            return error(40013, "invalid corpid");
        }
        if (!CORP_SECRET.equals(secret)) {
            return error(40001, "invalid credential");
        }
        // A new token is issued on every call, while the real API returns the same access_token
        // for repeated requests within its validity period.
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        TOKENS.values().removeIf(expiresAt -> expiresAt < System.currentTimeMillis() - TOKEN_EXPIRES_IN * 1000);
        TOKENS.put(token, System.currentTimeMillis() + TOKEN_EXPIRES_IN * 1000);
        ObjectNode ok = ok();
        ok.put("access_token", token);
        ok.put("expires_in", TOKEN_EXPIRES_IN);
        return ok;
    }

    // POST /cgi-bin/kf/send_msg?access_token=  文本消息
    private static ObjectNode sendMsg(Map<String, String> query, byte[] body) {
        ObjectNode tokenError = checkToken(query.get("access_token"));
        if (tokenError != null) {
            return tokenError;
        }
        JsonNode msg;
        try {
            msg = MAPPER.readTree(body);
        } catch (IOException e) {
            return error(47001, "data format error");
        }
        if (msg == null || !msg.isObject()) {
            return error(47001, "data format error");
        }
        if (!OPEN_KFIDS.contains(msg.path("open_kfid").asText())) {
            return error(95004, "open_kfid not exist");
        }
        // Any listed external contact is accepted as touser, whereas the real API only lets a kf
        // account reply to a customer who has messaged it recently, within a limited window and
        // message count.
        String toUser = msg.path("touser").asText();
        if (EXTERNAL_CONTACTS.values().stream().noneMatch(list -> list.contains(toUser))) {
            return error(40096, "invalid external userid");
        }
        // Only text messages are accepted here; the real API also sends types such as image, file,
        // link and menu.
        if (!"text".equals(msg.path("msgtype").asText())) {
            return error(40008, "invalid message type");
        }
        if (msg.path("text").path("content").asText().isEmpty()) {
            return error(44004, "empty content");
        }
        SENT.add(msg);
        String msgId = UUID.randomUUID().toString().replace("-", "");
        System.out.println("客服消息已发送给 " + toUser + "（共 " + SENT.size() + " 条）：" + msg.path("text").path("content").asText());
        ObjectNode ok = ok();
        ok.put("msgid", msgId);
        return ok;
    }

    // GET /cgi-bin/externalcontact/list?access_token=&userid=
    private static ObjectNode listContacts(Map<String, String> query, byte[] body) {
        ObjectNode tokenError = checkToken(query.get("access_token"));
        if (tokenError != null) {
            return tokenError;
        }
        List<String> contacts = EXTERNAL_CONTACTS.get(query.getOrDefault("userid", ""));
        if (contacts == null) {
            return error(60111, "userid not found");
        }
        if (contacts.isEmpty()) {
            return error(84061, "not external contact");
        }
        ObjectNode ok = ok();
        ok.putArray("external_userid").addAll(contacts.stream().map(MAPPER.getNodeFactory()::textNode).toList());
        return ok;
    }

    private static ObjectNode checkToken(String token) {
        if (token == null || token.isEmpty()) {
            return error(41001, "access_token missing");
        }
        Long expiresAt = TOKENS.get(token);
        if (expiresAt == null) {
            return error(40014, "invalid access_token");
        }
        if (expiresAt < System.currentTimeMillis()) {
            return error(42001, "access_token expired");
        }
        return null;
    }

    private static ObjectNode ok() {
        ObjectNode node = MAPPER.createObjectNode();
        node.put("errcode", 0);
        node.put("errmsg", "ok");
        return node;
    }

    private static ObjectNode error(int code, String message) {
        ObjectNode node = MAPPER.createObjectNode();
        node.put("errcode", code);
        node.put("errmsg", message + ", more info at https://open.work.weixin.qq.com/devtool/query?e=" + code);
        return node;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(name, value);
        }
        return params;
    }
}
