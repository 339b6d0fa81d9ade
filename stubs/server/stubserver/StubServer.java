// Stand-in replacement of the app's server (the real backend cannot be had): plain Java on the
// JDK's com.sun.net.httpserver, data in memory, seeded from seed.json.
//
// Protocol: every Common.HTTP_X is POST <base>/api/<x in lower case>, form parameters (query parameters work
// too). Answer: {"success":true,"msg":..,"obj":<array|object|string>,"attributes":{..}}; a refused call
// answers {"success":false,"msg":"<Chinese reason>"}. Logged-in calls carry userId + token (login/register
// attributes id/token). Paged calls take page (1-based) and size; without page the whole list comes back.
//
// Calls for the screens that the first commit lacks:
//   /api/act_detail        activityId, userId, token (optional) -> attributes: the activity's list fields
//                          (id, activityName, activityPic, activityPrice, activityStatus, theme, sendCity, aimCity,
//                          activitySignEndTime, activityStartTime, activityEndTime, isAttentIntegral, integralValue,
//                          moneyValue, payPercent) + introduce, isCollect ("1"/"0"), commentCount, hisCount (past editions),
//                          joinFriendList [{userId, nickName, headImg}]
//   /api/recuperate_detail id, userId, token (optional) -> attributes: id, funllName, shortName, optionName, cityName,
//                          activityCount, logo, address, tel, introduce, isCollect
//   /api/tip_list          page, size -> obj [{id, articleTitle, articleFrom, createTime, icon, contentUrl}]
//   Collecting from the detail screens: HTTP_SET_COLLECT (moduleCode or moduleMcode, businessId) toggles.
//
// Other addresses:
//   POST /                 the Qiniu form upload (multipart: token, key, file) -> {"key":..,"hash":..}
//   GET  /img/<key>        an uploaded file, or a generated solid-colour PNG for a key that seed.json names; else 404
//   GET  /page/<name>      HTML: agreement, service, rule, about, download, story/<id>, tip/<id>
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/** The server replacement: start it, point the app's goodlongota.server setting at baseUrl(), stop it. */
public final class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Function<Api.Req, Api.Answer>> routes = new HashMap<>();

    private StubServer(int port) throws IOException {
        store = new Store("/seed.json");
        Api.Routes r = routes::put;
        AccountApi.register(r);
        HomeApi.register(r);
        FeedApi.register(r);
        MeApi.register(r);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8, task -> {
            Thread t = new Thread(task, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        store.baseUrl = "http://localhost:" + http.getAddress().getPort();
    }

    /** Starts a server with fresh seeded data on the port (0 = a free one). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub server on port " + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** "http://localhost:<port>": the value for the app's goodlongota.server setting. */
    public String baseUrl() { return store.baseUrl; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The data (users, orders, posts, messages...). Lock it (synchronized (store())) while changing it. */
    public Store store() { return store; }

    /** The last validation code sent to the phone, or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.lastCode(phone);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stubserver] App server replacement at " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = ex.getRequestMethod().equalsIgnoreCase("POST");
            if (path.startsWith("/api/")) api(ex, path.substring(5));
            else if (path.startsWith("/img/")) image(ex, URLDecoder.decode(path.substring(5), "UTF-8"));
            else if (path.startsWith("/page/")) page(ex, path.substring(6));
            else if (path.equals("/") && post) upload(ex);
            else if (path.equals("/")) send(ex, 200, "text/html; charset=utf-8", Media.page("好长OTA",
                    Media.p("App server replacement. API: " + store.baseUrl + "/api/...")));
            else send(ex, 404, "text/plain; charset=utf-8", "not found");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "server error: " + e);
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String name) throws IOException {
        Function<Api.Req, Api.Answer> call = routes.get(name);
        Map<String, Object> out;
        if (call == null) {
            out = Api.map("success", false, "msg", "接口不存在：" + name);
        } else {
            Map<String, String> params = params(ex);
            synchronized (store) {
                try {
                    store.tick();
                    out = call.apply(new Api.Req(params, store)).toJson();
                } catch (Api.Refused refused) {
                    System.out.println("[stubserver] /api/" + name + " refused: " + refused.getMessage());
                    out = Api.map("success", false, "msg", refused.getMessage());
                }
            }
        }
        send(ex, call == null ? 404 : 200, "application/json; charset=utf-8", GSON.toJson(out));
    }

    /** Query and form parameters (application/x-www-form-urlencoded, UTF-8). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) return p;
        String body = new String(body(ex), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) { // a JSON object body is taken as the parameters too
            for (Map.Entry<String, com.google.gson.JsonElement> e : com.google.gson.JsonParser.parseString(body).getAsJsonObject().entrySet())
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        } else {
            parseForm(body, p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private void image(HttpExchange ex, String key) throws IOException {
        Store.Upload up;
        synchronized (store) {
            up = store.uploads.get(key);
        }
        if (up != null) send(ex, 200, up.contentType, up.data);
        else if (store.seedImages.contains(key)) send(ex, 200, "image/png", Media.placeholder(key));
        else send(ex, 404, "text/plain; charset=utf-8", "no such image");
    }

    private void page(HttpExchange ex, String name) throws IOException {
        String html;
        synchronized (store) {
            html = Media.page(store, name);
        }
        if (html == null) send(ex, 404, "text/plain; charset=utf-8", "no such page");
        else send(ex, 200, "text/html; charset=utf-8", html);
    }

    /** Qiniu's form upload: multipart token, key, file -> {"key","hash"}; the file is then at /img/<key>. */
    private void upload(HttpExchange ex) throws IOException {
        Map<String, Media.Part> parts = Media.parseMultipart(body(ex), ex.getRequestHeaders().getFirst("Content-Type"));
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        Media.Part token = parts.get("token"), file = parts.get("file"), key = parts.get("key");
        String error;
        synchronized (store) {
            error = token == null ? "token not specified" : Media.checkToken(store, new String(token.data, StandardCharsets.UTF_8));
        }
        if (error == null && file == null) error = "file not specified";
        if (error != null) {
            send(ex, error.contains("token") ? 401 : 400, "application/json", GSON.toJson(Api.map("error", error)));
            return;
        }
        String hash = hash(file.data);
        String k = key == null ? hash : new String(key.data, StandardCharsets.UTF_8);
        synchronized (store) {
            String base = k;
            for (int i = 2; store.uploads.containsKey(k); i++) k = base + "_" + i; // never overwrite another upload
            store.uploads.put(k, new Store.Upload(file.data, Media.imageType(file.data)));
        }
        System.out.println("[stubserver] upload " + k + " (" + file.data.length + " bytes)");
        send(ex, 200, "application/json", GSON.toJson(Api.map("key", k, "hash", hash)));
    }

    private static String hash(byte[] data) {
        try {
            return Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
