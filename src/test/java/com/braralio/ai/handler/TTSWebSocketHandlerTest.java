/*
 * Each test opens a real WebSocket client session on the server's random port. The client handler
 * pushes every incoming frame onto one blocking queue, and the tests poll it with a 10-second
 * limit, so arrival order is what the tests check. connect() must come first because it consumes
 * the server's initial connected message. reply() assumes the next frame is text, so it suits only
 * requests answered before any audio. The last two tests check per-character audio frames across
 * two concurrent sessions and under interleaved pings.
 */
package com.braralio.ai.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.web.socket.BinaryMessage;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.AbstractWebSocketHandler;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * WebSocket /ws/tts：连接、语音合成（经 NLS 替身）、停止、心跳与错误消息
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class TTSWebSocketHandlerTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Injected with the port chosen by RANDOM_PORT, which the handshake URL needs.
     */
    @LocalServerPort
    private int port;

    /** 收到的消息：文本消息解析为 JSON，二进制消息记为其字节数 */
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

    private WebSocketSession connect() throws Exception {
        // The handshake future is given 10 seconds. Its handler runs on the client's I/O thread,
        // and the queue hands messages to the test thread.
        WebSocketSession session = new StandardWebSocketClient().doHandshake(new AbstractWebSocketHandler() {
            @Override
            protected void handleTextMessage(WebSocketSession s, TextMessage m) throws Exception {
                received.add(MAPPER.readTree(m.getPayload()));
            }

            @Override
            protected void handleBinaryMessage(WebSocketSession s, BinaryMessage m) {
                // Only the length is kept, so tests can count or sum audio frames but never
                // inspect the audio itself.
                received.add(m.getPayloadLength());
            }
        }, "ws://localhost:" + port + "/ws/tts").get(10, TimeUnit.SECONDS);
        // Reading the connected message here keeps it out of what each test reads next. Its data
        // must start with tts_.
        JsonNode connected = nextText();
        assertEquals("connected", connected.get("type").asText());
        assertTrue(connected.get("data").asText().startsWith("tts_"));
        return session;
    }

    private Object next() throws InterruptedException {
        // poll returns null after 10 seconds of silence, and assertNotNull turns that into a test
        // failure with the given message.
        Object message = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(message, "10 秒内未收到消息");
        return message;
    }

    private JsonNode nextText() throws InterruptedException {
        // If the next message is binary, the cast fails with ClassCastException rather than an
        // assertion.
        return (JsonNode) next();
    }

    private String reply(WebSocketSession session, String request) throws Exception {
        session.sendMessage(new TextMessage(request));
        // Returns only the type field of the reply; the rest of the JSON is not checked.
        return nextText().get("type").asText();
    }

    @Test
    void synthesizeSendsAudioThenCompleted() throws Exception {
        WebSocketSession session = connect();
        assertEquals("synthesis_started", reply(session, "{\"action\":\"synthesize\",\"text\":\"你好，语音合成\"}"));
        int audioBytes = 0;
        Object message;
        // The loop consumes audio lengths until the first text message, which must be
        // synthesis_completed. If completion never arrives, next() fails on the timeout instead of
        // looping forever.
        while ((message = next()) instanceof Integer) {
            audioBytes += (Integer) message;
        }
        assertTrue(audioBytes > 0);
        assertEquals("synthesis_completed", ((JsonNode) message).get("type").asText());
        session.close();
    }

    @Test
    void emptyTextAndUnknownActionAreErrors() throws Exception {
        WebSocketSession session = connect();
        // Whitespace-only text counts as empty and gives an error.
        assertEquals("error", reply(session, "{\"action\":\"synthesize\",\"text\":\"  \"}"));
        // This second request on the same session expects the session to stay open after the first
        // error.
        assertEquals("error", reply(session, "{\"action\":\"dance\"}"));
        session.close();
    }

    @Test
    void stopAndPing() throws Exception {
        WebSocketSession session = connect();
        // stop is sent with no synthesis running and must still reply synthesis_stopped.
        assertEquals("synthesis_stopped", reply(session, "{\"action\":\"stop\"}"));
        assertEquals("pong", reply(session, "{\"action\":\"ping\"}"));
        session.close();
    }

    /** 300 个字符的文本，替身网关每个字符回一帧音频 */
    private static final String LONG_SYNTHESIZE =
            "{\"action\":\"synthesize\",\"text\":\"" + "一二三四五六七八九十".repeat(30) + "\"}";

    @Test
    void twoSessionsSynthesizeAtOnceBothComplete() throws Exception {
        // 第二个会话用另一个实例的消息队列，两个会话共用服务端的 NLS 客户端
        TTSWebSocketHandlerTest other = new TTSWebSocketHandlerTest();
        // An instance made with new is not set up by Spring, so its port must be copied by hand;
        // its queue is its own field.
        other.port = port;
        WebSocketSession a = connect();
        WebSocketSession b = other.connect();
        assertEquals("synthesis_started", reply(a, LONG_SYNTHESIZE));
        assertEquals("synthesis_started", other.reply(b, LONG_SYNTHESIZE));
        // Each queue is drained in turn. Frames keep arriving in both while the first is drained,
        // so the order makes no difference.
        for (TTSWebSocketHandlerTest client : List.of(this, other)) {
            int frames = 0;
            Object message;
            while ((message = client.next()) instanceof Integer) {
                frames++;
            }
            // Exactly 300 frames per session means no frame from one session leaked into the
            // other.
            assertEquals(300, frames);
            assertEquals("synthesis_completed", ((JsonNode) message).get("type").asText());
        }
        a.close();
        b.close();
    }

    @Test
    void pingsDuringSynthesisLoseNoMessage() throws Exception {
        WebSocketSession session = connect();
        // The synthesize request is sent directly rather than through reply(), so its
        // synthesis_started message stays in the queue and is counted below.
        session.sendMessage(new TextMessage(LONG_SYNTHESIZE));
        for (int i = 0; i < 200; i++) {
            session.sendMessage(new TextMessage("{\"action\":\"ping\"}"));
        }
        Map<Object, Integer> counts = new HashMap<>();
        Object message;
        // The loop drains until 3 seconds pass with no message. Binary frames count as audio and
        // text frames count by their type.
        while ((message = received.poll(3, TimeUnit.SECONDS)) != null) {
            counts.merge(message instanceof Integer ? "audio" : ((JsonNode) message).get("type").asText(), 1, Integer::sum);
        }
        // Exact map equality allows no extra, missing or unknown-type message: 1 started, 300
        // audio, 200 pong and 1 completed, 502 in all.
        assertEquals(Map.of("synthesis_started", 1, "audio", 300, "pong", 200, "synthesis_completed", 1), counts);
        session.close();
    }
}
