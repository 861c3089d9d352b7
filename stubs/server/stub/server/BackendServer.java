package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's back end: answers the Retrofit endpoints with {status, msg, data, str}
 * from its own in-memory state, seeded from seed.json. Each endpoint is one handler registered in
 * routes(); "base/" ones are open, others need "Authorization: Bearer <token>" (700 unknown token,
 * 600 expired token).
 */
public class BackendServer {

    /** One endpoint: reads the request, returns the reply or throws ApiError. */
    interface Api {
        Reply handle(Req req) throws ApiError;
    }

    static class ApiError extends Exception {
        final int status;

        ApiError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    static class Reply {
        int status = 200;
        String msg = "success";
        Object data;
        String str;
        JsonObject raw; // sent as is, without the envelope (the stand-ins of outside services)

        Reply str(String s) {
            str = s;
            return this;
        }
    }

    /** A parsed request: query, form and multipart text fields in params, uploaded files in files. */
    static class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String baseUrl;
        String userId;

        String param(String name) {
            return params.get(name);
        }

        String require(String name) throws ApiError {
            String v = params.get(name);
            if (v == null || v.isEmpty()) {
                throw new ApiError(400, "缺少参数 " + name);
            }
            return v;
        }
    }

    static final long TOKEN_TTL_MS = 30L * 24 * 3600 * 1000;
    static final long CODE_TTL_MS = 10L * 60 * 1000;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, Boolean> open = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    // in-memory state, guarded by this
    final JsonObject seed;
    final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String[]> authCodes = new HashMap<>(); // phone -> {code, issuedAt}
    private final Map<String, long[]> sessions = new HashMap<>(); // token -> {issuedAt}
    private final Map<String, String> sessionUser = new HashMap<>(); // token -> userId
    final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>(); // path -> content (releases, uploads)
    private int nextUserId = 100000;
    NewsApi news; // the parts whose state others read: activities and shares, points
    PersonalApi personal;

    private BackendServer(int port, JsonObject seed) throws IOException {
        this.seed = seed;
        for (JsonElement u : seed.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("id").getAsString(), u.getAsJsonObject());
        }
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
    }

    private void routes() {
        pub("base/getNewVersion", this::getNewVersion);
        pub("base/getAuthCode", this::getAuthCode);
        pub("base/login", this::login);
        pub("base/getData", this::getData);
        auth("api/getToken", this::getToken);
        // the endpoints of each part of the app, each with its own state and seed file
        new OwnerApi(this);
        new HouseApi(this);
        new PropertyApi(this);
        news = new NewsApi(this);
        personal = new PersonalApi(this);
        new ShopApi(this);
    }

    void pub(String path, Api api) {
        routes.put(path, api);
        open.put(path, true);
    }

    void auth(String path, Api api) {
        routes.put(path, api);
        open.put(path, false);
    }

    // ---- endpoints ----

    private Reply getNewVersion(Req req) throws ApiError {
        String type = req.require("type");
        for (JsonElement e : seed.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            if (type.equals(v.get("type").getAsString())) {
                String file = v.get("fileUrl").getAsString();
                if (!file.startsWith("http")) {
                    v.addProperty("fileUrl", req.baseUrl + file);
                }
                return ok(v);
            }
        }
        throw new ApiError(404, "没有该类型的版本");
    }

    private Reply getAuthCode(Req req) throws ApiError {
        String phone = req.require("phone");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(400, "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        authCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        System.out.println("[backend] auth code for " + phone + ": " + code);
        Reply r = ok(null);
        r.msg = "验证码已发送";
        return r;
    }

    private Reply login(Req req) throws ApiError {
        String phone = req.require("phone");
        String code = req.require("authCode");
        takeAuthCode(phone, code);
        JsonObject user = userByPhone(phone);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", String.valueOf(nextUserId++));
            user.addProperty("phone", phone);
            user.addProperty("nickname", "业主" + phone.substring(7));
            users.put(user.get("id").getAsString(), user);
        }
        return signIn(user);
    }

    private Reply getData(Req req) throws ApiError {
        JsonElement text = seed.getAsJsonObject("texts").get(req.require("dict"));
        if (text == null) {
            throw new ApiError(404, "没有该内容");
        }
        return ok(text.getAsString());
    }

    /** The chat token of the signed-in user (the IM stand-in accepts the token it is given). */
    private Reply getToken(Req req) {
        JsonObject data = new JsonObject();
        data.addProperty("token", "im-" + req.userId);
        return ok(data);
    }

    // ---- plumbing ----

    /** Checks and uses up the code last sent to the phone. */
    void takeAuthCode(String phone, String code) throws ApiError {
        String[] sent = authCodes.get(phone);
        if (sent == null || !sent[0].equals(code)
                || System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_TTL_MS) {
            throw new ApiError(400, "验证码错误或已过期");
        }
        authCodes.remove(phone);
    }

    /** Signs [user] in anew: a new token, and the user with that token and the shares it has left today. */
    Reply signIn(JsonObject user) {
        String userId = user.get("id").getAsString();
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new long[]{System.currentTimeMillis()});
        sessionUser.put(token, userId);
        JsonObject data = user.deepCopy();
        data.addProperty("token", token);
        data.addProperty("shareCount", news.sharesLeft(userId));
        return ok(data).str(token);
    }

    int newUserId() {
        return nextUserId++;
    }

    /** Page [pageName] (from 1) of "size" items of [all]. */
    static Reply page(Req req, String pageName, JsonArray all) throws ApiError {
        int size = Integer.parseInt(req.require("size"));
        int from = (Integer.parseInt(req.require(pageName)) - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(all.size(), from + size); i++) {
            out.add(all.get(i));
        }
        return ok(out);
    }

    /** The current time as the app's records carry it. */
    static String now() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static Reply ok(Object data) {
        Reply r = new Reply();
        r.data = data;
        return r;
    }

    JsonObject userByPhone(String phone) {
        for (JsonObject u : users.values()) {
            if (u.has("phone") && phone.equals(u.get("phone").getAsString())) {
                return u;
            }
        }
        return null;
    }

    /** The code last sent to the phone (also printed on the console), or null. */
    public synchronized String authCodeFor(String phone) {
        String[] sent = authCodes.get(phone);
        return sent == null ? null : sent[0];
    }

    /** Publishes a news item or an activity of an official account, as the publishing side does. */
    public synchronized void publish(JsonObject item) {
        news.publish(item);
    }

    /** Publishes a release: its version entry replaces the one of the same type, its file is served at fileUrl. */
    public synchronized void release(JsonObject version, byte[] file) {
        JsonArray versions = seed.getAsJsonArray("versions");
        for (int i = versions.size() - 1; i >= 0; i--) {
            if (versions.get(i).getAsJsonObject().get("type").equals(version.get("type"))) {
                versions.remove(i);
            }
        }
        versions.add(version);
        files.put(version.get("fileUrl").getAsString(), file);
    }

    private void serve(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Connection", "close"); // no keep-alive: the app's clients outlive each test's server
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        byte[] file = files.get(path);
        if (file != null) {
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(file);
            }
            return;
        }
        Api api = routes.get(path);
        JsonObject out = new JsonObject();
        int httpStatus = 200;
        try {
            if (api == null) {
                httpStatus = 404;
                throw new ApiError(404, "not found: " + path);
            }
            Req req = parse(ex);
            Reply reply;
            synchronized (this) {
                if (!open.get(path)) {
                    req.userId = userOf(ex.getRequestHeaders().getFirst("Authorization"));
                }
                reply = api.handle(req);
            }
            if (reply.raw != null) {
                out = reply.raw;
            } else {
                out.addProperty("status", reply.status);
                out.addProperty("msg", reply.msg);
                if (reply.data != null) { // a JSON null "data" fails the app's JsonObject-typed replies
                    out.add("data", GSON.toJsonTree(reply.data));
                }
                out.addProperty("str", reply.str);
            }
        } catch (ApiError e) {
            out.addProperty("status", e.status);
            out.addProperty("msg", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            httpStatus = 500;
            out.addProperty("status", 500);
            out.addProperty("msg", String.valueOf(e));
        }
        byte[] body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(httpStatus, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private String userOf(String authorization) throws ApiError {
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer\\s*", "");
        long[] session = sessions.get(token);
        if (session == null) {
            throw new ApiError(700, "token无效");
        }
        if (System.currentTimeMillis() - session[0] > TOKEN_TTL_MS) {
            throw new ApiError(600, "token过期");
        }
        return sessionUser.get(token);
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        req.baseUrl = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) {
            return req;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        } else if (type.startsWith("multipart/")) {
            parseMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), req);
        }
        return req;
    }

    /** Repeated names are joined with ",". */
    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.merge(k, v, (a, b) -> a + "," + b);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Text parts go to params, parts with a filename to files; bytes are kept through ISO-8859-1. */
    static void parseMultipart(byte[] body, String boundary, Req req) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                req.files.put(name.group(1), bytes);
            } else {
                req.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A data file of stubs/server: from the working dir (the project root), else the classpath. */
    static JsonObject loadJson(String name) {
        Path file = Paths.get("stubs/server", name);
        try (InputStream in = Files.exists(file) ? Files.newInputStream(file)
                : BackendServer.class.getResourceAsStream("/" + name)) {
            if (in == null) {
                throw new IOException(name + " not found");
            }
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, loadJson("seed.json"));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8868);
        System.out.println("[backend] listening on http://127.0.0.1:" + server.port() + "/");
    }
}
