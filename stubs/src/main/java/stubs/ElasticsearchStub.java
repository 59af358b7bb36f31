// 替身：本机的 Elasticsearch 7.17 替身（索引存在/创建、文档写入、match 查询），只供开发与测试使用，不是真实服务。
// 索引只存在内存里；打分按分词后的词项匹配（小写，按非字母数字切分，中日韩文字每个字一个词项），BM25 式加权。
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ElasticsearchStub {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** 一个索引：按写入顺序保存的文档（映射不保存，打分不按映射区分字段类型）。 */
    private static class Index {
        final Map<String, ObjectNode> docs = new LinkedHashMap<>();
        final Map<String, Long> versions = new HashMap<>();
        long seqNo;
    }

    private static final Map<String, Index> INDICES = new HashMap<>();

    private static class EsError extends Exception {
        final int status;
        final String type;

        EsError(int status, String type, String reason) {
            super(reason);
            this.status = status;
            this.type = type;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ElasticsearchStub::handle);
        server.start();
        System.out.println("Elasticsearch 替身已启动，端口 " + port);
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String method = ex.getRequestMethod();
        List<String> parts = new ArrayList<>();
        for (String p : ex.getRequestURI().getRawPath().split("/")) {
            if (!p.isEmpty()) {
                parts.add(URLDecoder.decode(p, StandardCharsets.UTF_8));
            }
        }
        System.out.println(method + " " + ex.getRequestURI());
        try {
            synchronized (INDICES) {
                if (parts.size() == 1 && "HEAD".equals(method)) {
                    send(ex, INDICES.containsKey(parts.get(0)) ? 200 : 404, null);
                } else if (parts.size() == 1 && "PUT".equals(method)) {
                    json(raw); // 请求体须为 JSON 对象，映射本身不保存
                    send(ex, 200, createIndex(parts.get(0)));
                } else if (parts.size() == 2 && "_search".equals(parts.get(1)) && "POST".equals(method)) {
                    send(ex, 200, search(parts.get(0), json(raw)));
                } else if (parts.size() == 3 && "_doc".equals(parts.get(1)) && "PUT".equals(method)) {
                    ObjectNode result = putDoc(parts.get(0), parts.get(2), json(raw));
                    send(ex, "created".equals(result.get("result").asText()) ? 201 : 200, result);
                } else {
                    throw new EsError(400, "illegal_argument_exception",
                            "this stand-in does not support [" + method + " " + ex.getRequestURI().getPath() + "]");
                }
            }
        } catch (EsError e) {
            if ("HEAD".equals(method)) {
                send(ex, e.status, null);
                return;
            }
            ObjectNode cause = MAPPER.createObjectNode();
            cause.put("type", e.type);
            cause.put("reason", e.getMessage());
            ObjectNode body = MAPPER.createObjectNode();
            ObjectNode error = body.putObject("error");
            error.putArray("root_cause").add(cause.deepCopy());
            error.put("type", e.type);
            error.put("reason", e.getMessage());
            body.put("status", e.status);
            send(ex, e.status, body);
        }
    }

    private static JsonNode json(byte[] raw) throws EsError {
        if (raw.length == 0) {
            return MAPPER.createObjectNode();
        }
        try {
            JsonNode node = MAPPER.readTree(raw);
            if (node == null || !node.isObject()) {
                throw new EsError(400, "parse_exception", "request body must be a JSON object");
            }
            return node;
        } catch (IOException e) {
            throw new EsError(400, "parse_exception", "request body is not valid JSON: " + e.getMessage());
        }
    }

    private static ObjectNode createIndex(String name) throws EsError {
        if (INDICES.containsKey(name)) {
            throw new EsError(400, "resource_already_exists_exception", "index [" + name + "] already exists");
        }
        INDICES.put(name, new Index());
        ObjectNode result = MAPPER.createObjectNode();
        result.put("acknowledged", true);
        result.put("shards_acknowledged", true);
        result.put("index", name);
        return result;
    }

    private static ObjectNode putDoc(String name, String id, JsonNode source) {
        // 与真实服务一样，写入文档时索引不存在就自动创建
        Index index = INDICES.computeIfAbsent(name, n -> new Index());
        boolean created = !index.docs.containsKey(id);
        index.docs.put(id, (ObjectNode) source);
        long version = index.versions.merge(id, 1L, Long::sum);
        ObjectNode result = MAPPER.createObjectNode();
        result.put("_index", name);
        result.put("_type", "_doc");
        result.put("_id", id);
        result.put("_version", version);
        result.put("result", created ? "created" : "updated");
        ObjectNode shards = result.putObject("_shards");
        shards.put("total", 1);
        shards.put("successful", 1);
        shards.put("failed", 0);
        result.put("_seq_no", index.seqNo++);
        result.put("_primary_term", 1);
        return result;
    }

    private static ObjectNode search(String name, JsonNode body) throws EsError {
        long start = System.nanoTime();
        Index index = INDICES.get(name);
        if (index == null) {
            throw new EsError(404, "index_not_found_exception", "no such index [" + name + "]");
        }
        // from is ignored, so results always start at the first hit, unlike Elasticsearch, which
        // skips from hits.
        int size = body.path("size").asInt(10);
        JsonNode query = body.path("query");

        // 命中的文档 id 与得分
        Map<String, Double> scores = new LinkedHashMap<>();
        if (query.has("match") && query.get("match").size() == 1) {
            String field = query.get("match").fieldNames().next();
            JsonNode m = query.get("match").get(field);
            // Options beyond query, such as operator or minimum_should_match, are ignored, so a
            // document matching any one term is a hit. Elasticsearch honours those options.
            JsonNode text = m.isObject() ? m.path("query") : m;
            if (!text.isValueNode()) {
                throw new EsError(400, "parsing_exception", "[match] query is missing the query text");
            }
            scoreMatch(index, field, text.asText(), scores);
        } else {
            throw new EsError(400, "parsing_exception", "this stand-in supports only match queries");
        }

        List<Map.Entry<String, Double>> ranked = new ArrayList<>(scores.entrySet());
        ranked.sort(Comparator.comparing((Map.Entry<String, Double> e) -> e.getValue()).reversed());

        ObjectNode result = MAPPER.createObjectNode();
        result.put("took", (System.nanoTime() - start) / 1_000_000);
        result.put("timed_out", false);
        ObjectNode shards = result.putObject("_shards");
        shards.put("total", 1);
        shards.put("successful", 1);
        shards.put("skipped", 0);
        shards.put("failed", 0);
        ObjectNode hits = result.putObject("hits");
        ObjectNode total = hits.putObject("total");
        total.put("value", ranked.size());
        total.put("relation", "eq");
        if (ranked.isEmpty()) {
            hits.putNull("max_score");
        } else {
            hits.put("max_score", ranked.get(0).getValue().floatValue());
        }
        ArrayNode list = hits.putArray("hits");
        for (int i = 0; i < ranked.size() && i < size; i++) {
            String id = ranked.get(i).getKey();
            ObjectNode hit = list.addObject();
            hit.put("_index", name);
            hit.put("_type", "_doc");
            hit.put("_id", id);
            hit.put("_score", ranked.get(i).getValue().floatValue());
            hit.set("_source", index.docs.get(id));
        }
        return result;
    }

    /** 按词项打分：每个出现在字段里的查询词项贡献 idf * tf / (tf + 1)，一个都没出现的文档不命中。 */
    private static void scoreMatch(Index index, String field, String text, Map<String, Double> scores) {
        Set<String> queryTerms = new LinkedHashSet<>(analyze(text));
        Map<String, Map<String, Integer>> termFreqs = new LinkedHashMap<>();
        Map<String, Integer> docFreq = new HashMap<>();
        for (Map.Entry<String, ObjectNode> doc : index.docs.entrySet()) {
            Map<String, Integer> tf = new HashMap<>();
            for (String term : analyze(fieldText(doc.getValue().path(field)))) {
                tf.merge(term, 1, Integer::sum);
            }
            termFreqs.put(doc.getKey(), tf);
            for (String term : tf.keySet()) {
                docFreq.merge(term, 1, Integer::sum);
            }
        }
        int n = index.docs.size();
        for (Map.Entry<String, Map<String, Integer>> doc : termFreqs.entrySet()) {
            double score = 0;
            for (String term : queryTerms) {
                Integer tf = doc.getValue().get(term);
                if (tf != null) {
                    int df = docFreq.get(term);
                    double idf = Math.log(1 + (n - df + 0.5) / (df + 0.5));
                    // With no document-length normalisation, this differs from Elasticsearch's
                    // default BM25, where longer fields lower the term-frequency part.
                    score += idf * tf / (tf + 1.0);
                }
            }
            if (score > 0) {
                scores.put(doc.getKey(), score);
            }
        }
    }

    private static String fieldText(JsonNode value) {
        if (value.isArray()) {
            StringBuilder sb = new StringBuilder();
            value.forEach(v -> sb.append(v.asText()).append(' '));
            return sb.toString();
        }
        return value.isValueNode() ? value.asText() : "";
    }

    /** 分词：小写，按非字母数字切分；中日韩文字每个字单独成为一个词项。 */
    static List<String> analyze(String text) {
        List<String> terms = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        text.toLowerCase().codePoints().forEach(c -> {
            if (isCjk(c)) {
                flush(word, terms);
                terms.add(new String(Character.toChars(c)));
            } else if (Character.isLetterOrDigit(c)) {
                word.appendCodePoint(c);
            } else {
                flush(word, terms);
            }
        });
        flush(word, terms);
        return terms;
    }

    private static boolean isCjk(int c) {
        Character.UnicodeScript s = Character.UnicodeScript.of(c);
        return s == Character.UnicodeScript.HAN || s == Character.UnicodeScript.HIRAGANA
                || s == Character.UnicodeScript.KATAKANA || s == Character.UnicodeScript.HANGUL;
    }

    private static void flush(StringBuilder word, List<String> terms) {
        if (word.length() > 0) {
            terms.add(word.toString());
            word.setLength(0);
        }
    }

    private static void send(HttpExchange ex, int status, ObjectNode body) throws IOException {
        ex.getResponseHeaders().set("X-Elastic-Product", "Elasticsearch");
        if (body == null) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        JsonReply.send(ex, status, body);
    }
}
