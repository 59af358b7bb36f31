// 替身：本机的阿里云智能语音交互（NLS）TTS WebSocket 网关替身，只供开发与测试使用，不是真实服务。
// 按 nls-sdk-tts 的 SpeechSynthesizer 协议工作：握手头 X-NLS-Token 携带 Token，客户端发送 StartSynthesis 指令，
// 网关回二进制音频帧，再回 SynthesisCompleted 事件；失败时回 TaskFailed（status 与 status_text）。
// 这里没有真实的发音引擎：音频为 16 位单声道 PCM，每个字符一段由其编码决定音高的 0.2 秒正弦音，时长随文本长度变化。
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class NlsGatewayStub extends WebSocketServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public NlsGatewayStub(int port) {
        super(new InetSocketAddress(port));
    }

    public static void main(String[] args) {
        NlsGatewayStub server = new NlsGatewayStub(Integer.parseInt(args[0]));
        server.setReuseAddr(true);
        server.start();
    }

    @Override
    public void onStart() {
        System.out.println("NLS TTS 网关替身已启动，端口 " + getPort());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // Token 在握手头中，保存在连接上，收到 StartSynthesis 时再校验（与真实网关一样以 TaskFailed 拒绝）
        conn.setAttachment(handshake.getFieldValue("X-NLS-Token"));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonNode request;
        try {
            request = MAPPER.readTree(message);
        } catch (Exception e) {
            conn.send(event(null, "TaskFailed", 40000002, "Gateway:MESSAGE_INVALID:无法解析的指令"));
            return;
        }
        JsonNode header = request.path("header");
        if (!"StartSynthesis".equals(header.path("name").asText())) {
            conn.send(event(header, "TaskFailed", 40000002, "Gateway:MESSAGE_INVALID:不支持的指令 " + header.path("name").asText()));
            return;
        }
        String token = conn.getAttachment();
        JsonNode payload = request.path("payload");
        String text = payload.path("text").asText("");
        // Only the token is checked here; the header's appkey is never read, whereas the real
        // gateway also rejects a StartSynthesis whose appkey is unknown.
        if (!NlsTokenStub.isValidToken(token)) {
            conn.send(event(header, "TaskFailed", 40000001, "Gateway:ACCESS_DENIED:The token '" + token + "' is invalid!"));
            return;
        }
        if (text.trim().isEmpty()) {
            conn.send(event(header, "TaskFailed", 40000002, "Gateway:MESSAGE_INVALID:payload.text 不能为空"));
            return;
        }
        // Only sample_rate and volume are read. Payload format, voice, speech_rate and pitch_rate
        // are ignored, so the reply is always raw 16-bit PCM, while the real service returns audio
        // in the requested format (such as wav or mp3) and voice.
        int sampleRate = payload.path("sample_rate").asInt(16000);
        int volume = payload.path("volume").asInt(50);
        // 每个字符一帧音频
        text.codePoints().forEach(cp -> conn.send(tone(cp, sampleRate, volume)));
        System.out.println("合成完成 task_id=" + header.path("task_id").asText() + " 字符数=" + text.codePointCount(0, text.length()));
        conn.send(event(header, "SynthesisCompleted", 20000000, "Gateway:SUCCESS:Success."));
    }

    /** 一个字符对应的 0.2 秒正弦音（16 位小端 PCM），音高由字符编码决定，音量按 volume（0-100）缩放 */
    private static byte[] tone(int codePoint, int sampleRate, int volume) {
        int samples = sampleRate / 5;
        double freq = 200 + (codePoint % 40) * 20;
        double amplitude = Short.MAX_VALUE * Math.max(0, Math.min(100, volume)) / 100.0;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short v = (short) (amplitude * Math.sin(2 * Math.PI * freq * i / sampleRate));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    private static String event(JsonNode requestHeader, String name, int status, String statusText) {
        Map<String, Object> header = new LinkedHashMap<>();
        header.put("message_id", UUID.randomUUID().toString().replace("-", ""));
        header.put("task_id", requestHeader == null ? "" : requestHeader.path("task_id").asText());
        header.put("namespace", "SpeechSynthesizer");
        header.put("name", name);
        header.put("status", status);
        header.put("status_text", statusText);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("header", header);
        body.put("payload", new LinkedHashMap<>());
        try {
            return MAPPER.writeValueAsString(body);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("网关替身错误: " + ex);
    }
}
