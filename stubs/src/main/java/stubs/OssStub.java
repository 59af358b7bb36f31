// 替身：本机的阿里云 OSS 替身，只供开发与测试使用，不是真实服务。
// 提供 PutObject（校验 V1 签名 "Authorization: OSS <AccessKeyId>:<签名>"）与公共读的 GetObject，
// 路径风格为 /<bucket>/<key>（SDK 对 localhost/IP 地址的 endpoint 使用这种风格），
// 对象存放在 data/oss/<bucket>/<key>（相对于启动目录，start.sh 在 stubs/ 下启动）。
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OssStub {
    // 替身中的账号与已有的 bucket
    private static final String ACCESS_KEY_ID = "local-access-key-id";
    private static final String ACCESS_KEY_SECRET = "local-access-key-secret";
    private static final Set<String> BUCKETS = Set.of("braralio-ai");
    private static final Path ROOT = Paths.get("data", "oss").toAbsolutePath();

    // CRC-64/ECMA-182（OSS 的 x-oss-hash-crc64ecma，反射多项式，初值与结果异或全 1）
    private static final long[] CRC_TABLE = new long[256];

    static {
        for (int n = 0; n < 256; n++) {
            long c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? (c >>> 1) ^ 0xC96C5795D7870F42L : c >>> 1;
            }
            CRC_TABLE[n] = c;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", OssStub::handle);
        server.start();
        System.out.println("OSS 替身已启动，端口 " + port + "，对象目录 " + ROOT);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            // 路径 /<bucket>/<key>，getPath() 已做百分号解码
            String path = ex.getRequestURI().getPath();
            int slash = path.indexOf('/', 1);
            String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
            String key = slash < 0 ? "" : path.substring(slash + 1);
            String method = ex.getRequestMethod();

            if (!BUCKETS.contains(bucket)) {
                error(ex, 404, "NoSuchBucket", "The specified bucket does not exist.", bucket, key);
                return;
            }
            Path file = ROOT.resolve(bucket).resolve(key).normalize();
            if (key.isEmpty() || !file.startsWith(ROOT.resolve(bucket))) {
                error(ex, 400, "InvalidObjectName", "The specified object is not valid.", bucket, key);
                return;
            }
            if ("PUT".equals(method)) {
                if (!checkAuth(ex, bucket, key)) {
                    return;
                }
                // The body is stored without checking any Content-MD5 request header against it,
                // whereas real OSS rejects a mismatch with InvalidDigest. Content-Type and
                // x-oss-meta- headers sent with the upload are not kept either.
                Files.createDirectories(file.getParent());
                Files.write(file, body);
                System.out.println("PutObject " + bucket + "/" + key + "，" + body.length + " 字节");
                sendObjectHeaders(ex, body);
                ex.sendResponseHeaders(200, -1);
            } else if ("GET".equals(method)) {
                // 公共读 bucket：不要求签名
                if (!Files.isRegularFile(file)) {
                    error(ex, 404, "NoSuchKey", "The specified key does not exist.", bucket, key);
                    return;
                }
                // GET ignores a Range header and any query parameters and always returns the whole
                // object, with no Last-Modified header. Real OSS serves byte ranges and sends
                // Last-Modified.
                byte[] data = Files.readAllBytes(file);
                String type = URLConnection.guessContentTypeFromName(key);
                ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
                sendObjectHeaders(ex, data);
                ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(data);
                }
            } else {
                // Every other method, HEAD and DELETE included, gets 405 here, while real OSS
                // supports HeadObject and DeleteObject on the same path.
                error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.", bucket, key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 校验 OSS V1 签名：Base64(HmacSHA1(secret, VERB\nContent-MD5\nContent-Type\nDate\n规范化 x-oss- 头 + /bucket/key))
    private static boolean checkAuth(HttpExchange ex, String bucket, String key) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Only a V1 Authorization header is accepted. V4 headers and presigned URLs that carry the
        // signature in query parameters get 403 here, though real OSS accepts both.
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
            error(ex, 403, "AccessDenied", "You have no right to access this object because of bucket acl.", bucket, key);
            return false;
        }
        String accessKeyId = auth.substring(4, auth.lastIndexOf(':'));
        String signature = auth.substring(auth.lastIndexOf(':') + 1);
        if (!ACCESS_KEY_ID.equals(accessKeyId)) {
            error(ex, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.", bucket, key);
            return false;
        }
        // Date is signed but never compared with the clock; real OSS rejects a Date more than 15
        // minutes off with RequestTimeTooSkewed.
        StringBuilder toSign = new StringBuilder();
        toSign.append(ex.getRequestMethod()).append('\n')
                .append(header(ex, "Content-MD5")).append('\n')
                .append(header(ex, "Content-Type")).append('\n')
                .append(header(ex, "Date")).append('\n');
        Map<String, String> ossHeaders = new TreeMap<>();
        ex.getRequestHeaders().forEach((name, values) -> {
            if (name.toLowerCase().startsWith("x-oss-")) {
                ossHeaders.put(name.toLowerCase(), String.join(",", values).trim());
            }
        });
        ossHeaders.forEach((name, value) -> toSign.append(name).append(':').append(value).append('\n'));
        toSign.append('/').append(bucket).append('/').append(key);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(ACCESS_KEY_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(signature)) {
            error(ex, 403, "SignatureDoesNotMatch",
                    "The request signature we calculated does not match the signature you provided. Check your key and signing method.",
                    bucket, key);
            return false;
        }
        return true;
    }

    private static String header(HttpExchange ex, String name) {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null ? "" : value.trim();
    }

    // ETag（内容 MD5 的大写十六进制）、Content-MD5 与 CRC64，按内容计算
    private static void sendObjectHeaders(HttpExchange ex, byte[] data) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02X", b));
        }
        ex.getResponseHeaders().set("ETag", "\"" + hex + "\"");
        ex.getResponseHeaders().set("Content-MD5", Base64.getEncoder().encodeToString(md5));
        ex.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(data)));
        ex.getResponseHeaders().set("x-oss-request-id", requestId());
    }

    private static long crc64(byte[] data) {
        long crc = ~0L;
        for (byte b : data) {
            crc = CRC_TABLE[(int) ((crc ^ b) & 0xFF)] ^ (crc >>> 8);
        }
        return ~crc;
    }

    private static String requestId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
    }

    // 与 OSS 相同格式的错误 XML
    private static void error(HttpExchange ex, int status, String code, String message, String bucket, String key)
            throws IOException {
        String id = requestId();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n"
                + "  <Code>" + code + "</Code>\n"
                + "  <Message>" + message + "</Message>\n"
                + "  <RequestId>" + id + "</RequestId>\n"
                + "  <HostId>" + ex.getRequestHeaders().getFirst("Host") + "</HostId>\n"
                + (key.isEmpty() || "NoSuchBucket".equals(code) ? "  <BucketName>" + escape(bucket) + "</BucketName>\n" : "  <Key>" + escape(key) + "</Key>\n")
                + "</Error>\n";
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.getResponseHeaders().set("x-oss-request-id", id);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(ex.getRequestMethod() + " " + bucket + "/" + key + " -> " + status + " " + code);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
