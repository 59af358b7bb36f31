// 替身：本机的阿里云智能语音交互（NLS）CreateToken 服务替身，只供开发与测试使用，不是真实服务。
// 按 SDK 的 AccessToken.apply() 的调用方式工作：GET /?AccessKeyId=..&Action=CreateToken&...&Signature=..，
// POP 签名为 HMAC-SHA1(AccessKeySecret + "&", "GET&%2F&" + 编码后的规范化查询串)。
// 签发的 Token 为 "随机部分 + 随机部分的 HMAC"，TTS 网关替身用 isValidToken 校验，二者不共享内存。
package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class NlsTokenStub {

    /** 本机替身认可的唯一一对 AccessKey，与 application.yml 中 aliyun.accessKeyId / accessKeySecret 一致 */
    static final String ACCESS_KEY_ID = "local-access-key-id";
    static final String ACCESS_KEY_SECRET = "local-access-key-secret";
    /** Token 有效期（秒），与真实服务一样以秒级时间戳返回过期时间 */
    private static final long TOKEN_TTL_SECONDS = 24 * 3600;

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", NlsTokenStub::handle);
        server.start();
        System.out.println("NLS CreateToken 替身已启动，端口 " + port);
    }

    private static void handle(HttpExchange ex) throws java.io.IOException {
        String requestId = UUID.randomUUID().toString().toUpperCase();
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("RequestId", requestId);
        int status;
        Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
        String signature = params.remove("Signature");
        // Only Action, AccessKeyId and Signature are checked. Timestamp and SignatureNonce are
        // signed but never validated, so a stale timestamp or a reused nonce passes here, while
        // the real POP service rejects both.
        if (!"GET".equals(ex.getRequestMethod()) || !"CreateToken".equals(params.get("Action")) || signature == null) {
            status = 400;
            body.put("Code", "MissingParameter");
            body.put("Message", "需要 GET 请求，参数含 Action=CreateToken 与 Signature");
        } else if (!ACCESS_KEY_ID.equals(params.get("AccessKeyId"))) {
            status = 404;
            body.put("Code", "InvalidAccessKeyId.NotFound");
            body.put("Message", "Specified access key is not found.");
        } else if (!signature.equals(sign(params))) {
            status = 400;
            body.put("Code", "SignatureDoesNotMatch");
            body.put("Message", "Specified signature is not matched with our calculation.");
        } else {
            status = 200;
            byte[] raw = new byte[8];
            RANDOM.nextBytes(raw);
            String random = HexFormat.of().formatHex(raw);
            Map<String, Object> token = new LinkedHashMap<>();
            token.put("Id", random + tokenMac(random));
            token.put("ExpireTime", System.currentTimeMillis() / 1000 + TOKEN_TTL_SECONDS);
            // UserId is the fixed string local-user, unlike the real service, which returns the
            // caller's own account ID.
            token.put("UserId", "local-user");
            body.put("Token", token);
            body.put("NlsRequestId", requestId.replace("-", "").toLowerCase());
        }
        System.out.println("CreateToken " + status + " AccessKeyId=" + params.get("AccessKeyId"));
        JsonReply.send(ex, status, body);
    }

    /** 校验本替身签发的 Token（32 位十六进制：16 位随机部分 + 其 HMAC 前 16 位） */
    static boolean isValidToken(String token) {
        // Expiry is not checked, so a token from this stub stays valid past its ExpireTime and
        // across restarts, while the real gateway rejects expired tokens.
        return token != null && token.length() == 32 && token.substring(16).equals(tokenMac(token.substring(0, 16)));
    }

    private static String tokenMac(String random) {
        return HexFormat.of().formatHex(hmac("HmacSHA256", ACCESS_KEY_SECRET, random)).substring(0, 16);
    }

    /** 按 POP 规则重新计算签名：参数名排序、逐项 percentEncode 后拼接，再签 "GET&%2F&" + 编码后的串 */
    private static String sign(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            query.append('&').append(percentEncode(e.getKey())).append('=').append(percentEncode(e.getValue()));
        }
        String toSign = "GET&" + percentEncode("/") + "&" + percentEncode(query.substring(1));
        return Base64.getEncoder().encodeToString(hmac("HmacSHA1", ACCESS_KEY_SECRET + "&", toSign));
    }

    private static String percentEncode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static byte[] hmac(String algorithm, String key, String data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new TreeMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                params.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
