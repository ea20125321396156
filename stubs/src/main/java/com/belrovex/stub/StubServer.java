/** Stand-in for the app's API server: the endpoints the app calls, answered from stub-data.json and the state the requests build up. */
package com.belrovex.stub;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.security.MessageDigest;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer implements AutoCloseable {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
    private final HttpServer http;
    private final String baseUrl;
    private final JsonObject data, config;
    private final byte[] apk = new byte[64 * 1024], media = new byte[628 * 417];
    private final String apkSha256;
    private final Map<String, Member> members = new HashMap<>();
    private final Map<String, String> attempts = new HashMap<>(); // attempt id -> deviceId
    private final Set<String> judged = new HashSet<>();
    private final JsonObject flows = new JsonObject();
    private final JsonArray events = new JsonArray();
    private Clock clock = Clock.systemUTC();
    private int revision = 1;
    private boolean closed;

    private static final class Member {
        int shares;
        Instant openedAt, expiresAt;
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-data.json")) {
            data = withBase(new String(in.readAllBytes(), UTF_8));
        }
        config = data.getAsJsonObject("config");
        new Random(42).nextBytes(apk);
        try {
            apkSha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(apk));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // Silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each): about 16 s that ExoPlayer can parse.
        for (int at = 0; at < media.length; at += 417) System.arraycopy(new byte[] {-1, -5, -112, 100}, 0, media, at, 4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the loopback interface; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    public String baseUrl() {
        return baseUrl;
    }

    public synchronized String revision() {
        return "r" + revision;
    }

    /** Merges changes into the config (objects one level deep, other values replaced), bumps the revision and wakes the streams. */
    public synchronized String publishConfig(JsonObject changes) {
        for (Map.Entry<String, JsonElement> e : withBase(changes.toString()).entrySet()) {
            JsonElement old = config.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                e.getValue().getAsJsonObject().entrySet().forEach(f -> old.getAsJsonObject().add(f.getKey(), f.getValue()));
            } else {
                config.add(e.getKey(), e.getValue());
            }
        }
        revision++;
        notifyAll();
        return revision();
    }

    public synchronized JsonArray events() {
        return events.deepCopy();
    }

    public synchronized JsonObject flows() {
        return flows.deepCopy();
    }

    /** Replaces the clock that stamps and expires memberships. */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    @Override
    public void close() {
        synchronized (this) {
            closed = true;
            notifyAll();
        }
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("x-request-id", UUID.randomUUID().toString());
        try (ex) {
            try {
                route(ex, ex.getRequestMethod(), ex.getRequestURI().getPath());
            } catch (RuntimeException e) { // unknown route 404, bad request 400 (unless the reply has begun)
                if (ex.getResponseCode() == -1) send(ex, e instanceof NoSuchElementException ? 404 : 400, object("error", String.valueOf(e)));
            }
        }
    }

    private void route(HttpExchange ex, String method, String path) throws IOException {
        if (path.startsWith("/media/")) sendBytes(ex, "audio/mpeg", media);
        else if (path.equals("/files/app-release.apk")) sendBytes(ex, "application/vnd.android.package-archive", apk);
        else if (path.startsWith("/images/")) sendBytes(ex, "image/png", image(path));
        else if (path.equals("/api/config/stream")) stream(ex);
        else send(ex, 200, api(ex, method, path));
    }

    private Object api(HttpExchange ex, String method, String path) throws IOException {
        JsonElement in = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), UTF_8));
        JsonObject body = in.isJsonObject() ? in.getAsJsonObject() : new JsonObject();
        String id = path.substring(path.lastIndexOf('/') + 1);
        switch (method + " " + path.replaceFirst("^(/api/share-(attempts|flows))/[^/]+$", "$1/{id}")) {
            case "POST /api/device-memberships": return register(body);
            case "POST /api/share-attempts": return createAttempt(body);
            case "PUT /api/share-attempts/{id}": return judgeAttempt(id, body);
            case "PUT /api/share-flows/{id}": synchronized (this) { flows.add(id, in); } return new JsonObject();
            case "GET /api/share-flows": return flows();
            case "POST /api/events": synchronized (this) { events.add(body); } return new JsonObject();
            case "GET /api/events": return events();
            case "GET /api/home": {
                JsonArray list = videos(false, "", ""), order = new JsonArray();
                list.forEach(v -> order.add(v.getAsJsonObject().get("id")));
                return object("order", order, "list", list);
            }
            case "GET /api/recommendations": return object("list", videos(true, "", ""), "cursor", "", "cycle", 0);
            case "GET /api/categories": return categories();
            case "GET /api/promotions": return configCopy().get("promotions");
            case "GET /api/config": return configCopy();
            case "POST /api/admin/config": return object("revision", publishConfig(body));
            case "GET /api/releases/latest": {
                JsonObject release = data.getAsJsonObject("release").deepCopy();
                release.addProperty("apkUrl", baseUrl + "/files/app-release.apk");
                release.addProperty("sha256", apkSha256);
                return release;
            }
            case "GET /api/search": {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                return object("list", videos(null, q.getOrDefault("q", ""), q.getOrDefault("sort", "")));
            }
            default: throw new NoSuchElementException("no route " + method + " " + path);
        }
    }

    private synchronized JsonObject register(JsonObject body) {
        String deviceId = text(body, "deviceId");
        int legacy = body.get("legacyShareCount").getAsInt();
        if (legacy < 0 || legacy > 3) throw new IllegalArgumentException("legacyShareCount " + legacy);
        JsonElement openedAt = body.get("legacyOpenedAt");
        if (!members.containsKey(deviceId)) {
            Member m = new Member();
            members.put(deviceId, m);
            m.shares = legacy;
            if (legacy == 3) open(m, openedAt == null || openedAt.isJsonNull() ? now() : Instant.parse(openedAt.getAsString()));
        }
        return membership(deviceId);
    }

    private synchronized JsonObject createAttempt(JsonObject body) {
        String id = text(body, "id");
        attempts.putIfAbsent(id, text(body, "deviceId"));
        return object("id", id);
    }

    /** Accepted when the attempt is this device's, not judged before, and the user stayed away long enough. */
    private synchronized JsonObject judgeAttempt(String id, JsonObject body) {
        String deviceId = text(body, "deviceId");
        long minimum = config.getAsJsonObject("watchPolicy").get("shareMinimumSeconds").getAsLong() * 1000;
        boolean accepted = deviceId.equals(attempts.get(id)) && judged.add(id)
                && body.get("awayMillis").getAsLong() >= minimum;
        membership(deviceId); // creates the device or resets an expired membership first
        Member m = members.get(deviceId);
        if (accepted && m.shares < 3 && ++m.shares == 3) open(m, now());
        return object("accepted", accepted, "membership", membership(deviceId));
    }

    private void open(Member m, Instant openedAt) {
        m.shares = 3;
        m.openedAt = openedAt.truncatedTo(ChronoUnit.SECONDS);
        m.expiresAt = m.openedAt.plus(Duration.ofHours(config.getAsJsonObject("watchPolicy").get("memberDurationHours").getAsLong()));
    }

    /** The device's membership (created empty if unseen), after resetting an expired one. */
    private JsonObject membership(String deviceId) {
        Member m = members.computeIfAbsent(deviceId, k -> new Member());
        Instant now = now();
        if (m.expiresAt != null && !m.expiresAt.isAfter(now)) {
            m.shares = 0;
            m.openedAt = m.expiresAt = null;
        }
        return object("serverTime", now.truncatedTo(ChronoUnit.MILLIS), "shareCount", m.shares,
                "openedAt", m.openedAt, "expiresAt", m.expiresAt);
    }

    private Instant now() {
        return clock.instant();
    }

    /** Videos from the data file: shorts only, non-shorts only or all (null); title containing search; sorted by the named field. */
    private JsonArray videos(Boolean shorts, String search, String sortBy) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if ((shorts == null || shorts == v.get("isShort").getAsBoolean())
                    && text(v, "title").toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) found.add(v);
        }
        if (!sortBy.isEmpty()) found.sort(Comparator.comparing(v -> v.has(sortBy) ? v.get(sortBy).getAsString() : ""));
        JsonArray list = new JsonArray();
        found.forEach(v -> list.add(v.deepCopy()));
        return list;
    }

    /** The data file's categories, each with the number of videos in it. */
    private JsonArray categories() {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("count", data.getAsJsonArray("videos").asList().stream()
                    .filter(v -> text(c, "id").equals(text(v.getAsJsonObject(), "categoryId"))).count());
            out.add(c);
        }
        return out;
    }

    private synchronized JsonObject configCopy() {
        JsonObject copy = config.deepCopy();
        copy.addProperty("revision", revision());
        return copy;
    }

    /** Server-sent events: the current revision at once, then each new one; a comment every 15 s notices a gone client. */
    private void stream(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        int sent = 0;
        try {
            while (true) {
                int current;
                synchronized (this) {
                    if (revision == sent && !closed) wait(15_000);
                    if (closed) return;
                    current = revision;
                }
                out.write((current == sent ? ": ping\n\n" : "data: r" + current + "\n\n").getBytes(UTF_8));
                out.flush();
                sent = current;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The bytes, or with a "Range: bytes=a-b" header the part asked for (206). */
    private static void sendBytes(HttpExchange ex, String type, byte[] bytes) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Accept-Ranges", "bytes");
        Matcher range = RANGE.matcher(Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Range"), ""));
        int from = 0, to = bytes.length - 1;
        if (range.matches()) {
            from = Integer.parseInt(range.group(1));
            if (!range.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(range.group(2)));
            h.set("Content-Range", from > to ? "bytes */" + bytes.length : "bytes " + from + "-" + to + "/" + bytes.length);
        }
        if (from > to) {
            ex.sendResponseHeaders(416, -1);
            return;
        }
        ex.sendResponseHeaders(range.matches() ? 206 : 200, to - from + 1);
        ex.getResponseBody().write(bytes, from, to - from + 1);
    }

    private static void send(HttpExchange ex, int status, Object reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** A 64x36 PNG in a colour taken from the name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        for (int p = 0; p < 64 * 36; p++) img.setRGB(p % 64, p / 64, path.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return q;
    }

    /** Parses a JSON object, putting the base URL in front of every string that starts with "/". */
    private JsonObject withBase(String json) {
        return JsonParser.parseString(json.replace("\"/", "\"" + baseUrl + "/")).getAsJsonObject();
    }

    private static String text(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    /** A JSON object from key/value pairs; null values stay as JSON null, other non-JSON values become strings or numbers. */
    private static JsonObject object(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement j ? j
                    : v instanceof Number n ? new JsonPrimitive(n) : v instanceof Boolean b ? new JsonPrimitive(b) : new JsonPrimitive(v.toString()));
        }
        return o;
    }
}
