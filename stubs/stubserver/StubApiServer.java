// Stand-in for the app's API server, which is not served here (see the class comment below).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's API server, which is not served here: a small HTTP server on 127.0.0.1
 * that keeps SMS codes, users and tokens, tracked events, uploaded files, push registrations and
 * chat sessions in memory and answers the app's requests (ApiService) from them. Replies are the
 * app's {status, message, data} envelope; wrong input gets a status other than 200. Bodies sent as
 * text/plain are ApiManager.buildEncryptedBody's Base64 AES/CBC text and are decrypted with the
 * key the app holds (ApiConfig). The signed-in user is the one whose token is in the "token" header.
 * Each SMS code sent is printed as "SMS code for <phone>: <code>", where a user can read it.
 */
public final class StubApiServer {

    private static final String AES_KEY = "Qx7fK2pL9vR4tW1z";
    private static final String AES_IV = "b8N3xE6cJ0mS5uY2";
    /** Token prefix of the one-key sign-in stand-in: "onekey-" + phone number. */
    private static final String ONE_KEY_PREFIX = "onekey-";
    /** The one-key sign-in app id that the remote config hands out. */
    private static final String ONE_KEY_APP_ID = "stub-onekey-app";
    private static final long SMS_INTERVAL_MS = 60_000;
    private static final Gson GSON = new Gson();
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {}.getType();

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsSentAt = new HashMap<>();
    private final Map<String, Map<String, Object>> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<List<Map<String, Object>>> batches = new ArrayList<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final List<Map<String, Object>> pushRegistrations = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> chatSessions = new HashMap<>();
    private String h5Url = "https://m.h5.example";
    private Map<String, Object> version = map("needUpdate", false);

    private StubApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubApiServer start() {
        try {
            return new StubApiServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // ---- settings and read-only views for tests ----

    public synchronized void setH5Url(String url) {
        h5Url = url;
    }

    /** The version that the version check offers; a null target means no update. */
    public synchronized void setLatestVersion(String target, boolean force, String updateType, String downloadUrl, String content) {
        version = target == null ? map("needUpdate", false) : map("needUpdate", true, "forceUpdate", force,
                "targetVersion", target, "updateType", updateType, "downloadUrl", downloadUrl, "updateContent", content);
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Tracked events in the order they arrived, batch by batch. */
    public synchronized List<List<Map<String, Object>>> batches() {
        return new ArrayList<>(batches);
    }

    /** Uploaded files by the name they were sent with. */
    public synchronized Map<String, byte[]> uploads() {
        Map<String, byte[]> out = new LinkedHashMap<>();
        uploads.values().forEach(u -> out.put(u.name, u.data));
        return out;
    }

    public synchronized List<Map<String, Object>> pushRegistrations() {
        return new ArrayList<>(pushRegistrations);
    }

    /** Seeds a chat session of the user with this phone number; pages list them in this order. */
    public synchronized void addChatSession(String phone, String sessionId, String title, String lastMessage) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        chatSessions.computeIfAbsent(phone, p -> new ArrayList<>()).add(map("sessionId", sessionId,
                "sessionTitle", title, "lastMessage", lastMessage, "lastMessageTime", now, "updateTime", now, "sessionStatus", 0));
    }

    // ---- requests ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        Headers headers = ex.getRequestHeaders();
        String path = ex.getRequestURI().getPath();
        Map<String, Object> reply;
        try {
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/files/")) {
                Upload upload = uploads.get(path.substring("/files/".length()));
                if (upload != null) {
                    send(ex, 200, upload.type, upload.data);
                    return;
                }
                throw new Failure(404, "文件不存在");
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(headers.getFirst("Content-Type"));
            if (path.equals("/file/upload")) {
                reply = ok(upload(raw, type));
            } else {
                Map<String, Object> body = parse(raw, type);
                String phone = tokens.get(headers.getFirst("token"));
                switch (path) {
                    case "/app/config": reply = ok(map("apiBaseUrl", baseUrl(), "h5BaseUrl", h5Url,
                            "sdkConfig", map("cl", map("clAppID", ONE_KEY_APP_ID)))); break;
                    case "/sms/send": reply = ok(sendSms(phone(body.get("mobile")))); break;
                    case "/login/sms": reply = ok(smsLogin(phone(body.get("mobile")), body.get("verifyCode"))); break;
                    case "/login/one-key": reply = ok(oneKeyLogin(String.valueOf(body.get("token")))); break;
                    case "/login/record": reply = ok(loginRecord(body, phone)); break;
                    case "/app/version": reply = ok(version); break;
                    case "/track/batch": reply = ok(track(body)); break;
                    case "/push/sync": reply = ok(pushSync(body, phone)); break;
                    case "/chat/sessions": reply = ok(sessions(body, phone)); break;
                    default: throw new Failure(404, "未知接口 " + path);
                }
            }
        } catch (Failure f) {
            reply = map("status", f.status, "message", f.getMessage());
        } catch (RuntimeException | GeneralSecurityException e) {
            reply = map("status", 400, "message", "请求无法解析: " + e);
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
    }

    private Map<String, Object> sendSms(String phone) {
        long now = System.currentTimeMillis();
        Long last = smsSentAt.get(phone);
        String operation = last == null ? "first_send" : "resend";
        if (last != null && now - last < SMS_INTERVAL_MS) {
            return map("success", false, "operationType", operation, "failReason", "too_frequent", "message", "发送过于频繁，请稍后再试");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        smsSentAt.put(phone, now);
        System.out.println("SMS code for " + phone + ": " + code);
        return map("success", true, "operationType", operation, "message", "验证码已发送");
    }

    private Map<String, Object> smsLogin(String phone, Object code) {
        String sent = smsCodes.get(phone);
        if (sent == null) return map("success", false, "triggerReason", "code_not_sent", "message", "请先获取验证码");
        if (!sent.equals(code)) return map("success", false, "triggerReason", "code_error", "message", "验证码错误");
        smsCodes.remove(phone);
        return login(phone);
    }

    private Map<String, Object> oneKeyLogin(String token) {
        if (!token.startsWith(ONE_KEY_PREFIX)) throw new Failure(401, "一键登录凭证无效");
        return login(phone(token.substring(ONE_KEY_PREFIX.length())));
    }

    /** Issues a new token for the user with this phone number, created on first login. */
    private Map<String, Object> login(String phone) {
        Map<String, Object> user = users.computeIfAbsent(phone, p -> map("userId", 10001L + users.size(),
                "uuid", UUID.randomUUID().toString(), "mobile", p, "nickName", "用户" + p.substring(7), "status", 1));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        Map<String, Object> reply = new LinkedHashMap<>(user);
        reply.put("token", token);
        reply.put("success", true);
        return reply;
    }

    private boolean loginRecord(Map<String, Object> body, String phone) {
        requireUser(phone);
        required(body, "loginType");
        return true;
    }

    private boolean track(Map<String, Object> body) {
        Object events = body.get("events");
        if (!(events instanceof List) || ((List<?>) events).isEmpty()) throw new Failure(400, "events 不能为空");
        List<Map<String, Object>> batch = new ArrayList<>();
        for (Object event : (List<?>) events) batch.add(GSON.fromJson(GSON.toJson(event), MAP_TYPE));
        batches.add(batch);
        return true;
    }

    private boolean pushSync(Map<String, Object> body, String phone) {
        requireUser(phone);
        required(body, "jpushRegistrationId");
        Map<String, Object> registration = new LinkedHashMap<>(body);
        registration.put("mobile", phone);
        pushRegistrations.add(registration);
        return true;
    }

    private Map<String, Object> sessions(Map<String, Object> body, String phone) {
        requireUser(phone);
        int current = number(body, "current");
        int size = number(body, "size");
        if (current < 1 || size < 1) throw new Failure(400, "分页参数错误");
        List<Map<String, Object>> all = chatSessions.getOrDefault(phone, new ArrayList<>());
        int from = Math.min((current - 1) * size, all.size());
        return map("records", all.subList(from, Math.min(from + size, all.size())), "total", all.size(),
                "current", current, "size", size, "pages", (all.size() + size - 1) / size);
    }

    private Map<String, Object> upload(byte[] raw, String type) {
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) throw new Failure(400, "需要 multipart/form-data");
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "");
        for (String part : new String(raw, ISO_8859_1).split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"file\"; filename=\"([^\"]+)\"").matcher(part);
            if (headEnd < 0 || !name.find() || name.start() > headEnd) continue;
            Matcher partType = Pattern.compile("(?i)content-type: *([^\r\n]+)").matcher(part.substring(0, headEnd));
            String id = UUID.randomUUID().toString().replace("-", "");
            uploads.put(id, new Upload(name.group(1), partType.find() ? partType.group(1) : "application/octet-stream",
                    part.substring(headEnd + 4, part.length() - 2).getBytes(ISO_8859_1)));
            return map("fileId", id, "fileName", name.group(1), "fileUrl", baseUrl() + "files/" + id,
                    "expireTime", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        }
        throw new Failure(400, "缺少文件 file");
    }

    // ---- helpers ----

    private static Map<String, Object> parse(byte[] raw, String type) throws GeneralSecurityException {
        String json = new String(raw, UTF_8);
        if (type.startsWith("text/plain")) {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(UTF_8), "AES"),
                    new IvParameterSpec(AES_IV.getBytes(UTF_8)));
            json = new String(cipher.doFinal(Base64.getDecoder().decode(json.trim())), UTF_8);
        }
        Map<String, Object> body = GSON.fromJson(json, MAP_TYPE);
        return body == null ? new HashMap<>() : body;
    }

    private static String phone(Object value) {
        String phone = String.valueOf(value);
        if (!phone.matches("1\\d{10}")) throw new Failure(400, "手机号格式错误");
        return phone;
    }

    private static void requireUser(String phone) {
        if (phone == null) throw new Failure(401, "未登录或登录已失效");
    }

    private static void required(Map<String, Object> body, String key) {
        Object value = body.get(key);
        if (value == null || value.toString().isEmpty()) throw new Failure(400, key + " 不能为空");
    }

    private static int number(Map<String, Object> body, String key) {
        Object value = body.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    private static Map<String, Object> ok(Object data) {
        return map("status", 200, "message", "ok", "data", data);
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static final class Upload {
        final String name;
        final String type;
        final byte[] data;

        Upload(String name, String type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    private static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
