package stubserver;

// Stand-in for the app's backend server (the real one cannot be had), after the contract in
// API.md: one HTTP server on 127.0.0.1 answering every endpoint with HTTP 200 and a
// {code, message, data} JSON body, plus the images, pages and files its answers name.
// Payment never completes here; only test code may mark an order paid (setOrderPaid).

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import static stubserver.ServerState.b;
import static stubserver.ServerState.d;
import static stubserver.ServerState.has;
import static stubserver.ServerState.i;
import static stubserver.ServerState.l;
import static stubserver.ServerState.s;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=UTF-8";

    private interface Handler {
        JsonObject handle(Req r) throws Exception;
    }

    private static final class Route {
        final String[] parts;
        final Handler handler;

        Route(String pattern, Handler handler) {
            this.parts = pattern.split("/");
            this.handler = handler;
        }
    }

    /** One request: parameters merged from the query string and the body, path wildcards, uploaded files. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final List<String> vars = new ArrayList<>();

        String get(String k) {
            return p.get(k);
        }

        boolean has(String k) {
            String v = p.get(k);
            return v != null && !v.trim().isEmpty() && !v.equals("null");
        }

        String var(int n) {
            return vars.get(n);
        }
    }

    private final ServerState st;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random rnd = new Random();
    private volatile boolean down;

    /** Starts the server on 127.0.0.1 at the given port (0 for a free one) with the seed data found from the working directory. */
    public static StubServer start(int port) throws Exception {
        return start(port, findDataDir());
    }

    public static StubServer start(int port, File dataDir) throws Exception {
        return new StubServer(port, dataDir);
    }

    private StubServer(int port, File dataDir) throws Exception {
        st = new ServerState(dataDir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        routes();
        http.start();
    }

    /** The seed data directory: system property kpmarket.serverdata, else stubs/server-data above the working directory. */
    static File findDataDir() {
        String prop = System.getProperty("kpmarket.serverdata");
        if (prop != null) return new File(prop);
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server-data");
            if (new File(f, "seed.json").isFile()) return f;
        }
        throw new IllegalStateException("stubs/server-data/seed.json not found; set -Dkpmarket.serverdata");
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server at " + s.baseUrl() + " (run the app with -Dkpmarket.server=" + s.baseUrl() + ")");
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port/ (ends with "/"): the value for the system property kpmarket.server. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- state access for tests (plain methods, not endpoints) ----

    /** The last verification code the server made for a mobile (user/checkMobilePhone), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (st) {
            String code = null;
            for (JsonObject o : st.where("smsCodes", "mobile", mobile)) code = s(o, "code");
            return code;
        }
    }

    /** The user's current token, or null. */
    public String token(String username) {
        synchronized (st) {
            return s(st.user(username), "token");
        }
    }

    /** The order's state (0, 10, 20, 30, 40), or -1 when there is no such order. */
    public int orderState(String orderSn) {
        synchronized (st) {
            st.expireOrders();
            JsonObject o = st.find("orders", "orderSn", orderSn);
            return o == null ? -1 : i(o, "state");
        }
    }

    /** Sets an order's state directly; 20 marks it paid, 30 also ships it (express number and trace). */
    public void setOrderState(String orderSn, int state) {
        synchronized (st) {
            JsonObject o = st.find("orders", "orderSn", orderSn);
            if (o == null) throw new IllegalArgumentException("no order " + orderSn);
            st.setState(o, state);
        }
    }

    public void setOrderPaid(String orderSn) {
        setOrderState(orderSn, 20);
    }

    /** The user's order numbers, newest first. */
    public List<String> orderSns(String username) {
        synchronized (st) {
            List<String> l = new ArrayList<>();
            JsonObject u = st.user(username);
            if (u != null) for (JsonObject o : newest(st.where("orders", "userId", id(u)), "addTime")) l.add(s(o, "orderSn"));
            return l;
        }
    }

    /** The user's cart as product id to amount. */
    public Map<Integer, Integer> cart(String username) {
        synchronized (st) {
            Map<Integer, Integer> m = new LinkedHashMap<>();
            JsonObject u = st.user(username);
            if (u != null) for (JsonObject c : st.where("cart", "userId", id(u))) m.put(i(c, "productId"), i(c, "amount"));
            return m;
        }
    }

    /** While down, every request is answered 503 with no body, as an unreachable server fails the app's requests. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** Sets the version android/getAndroidVersion announces (standard "common" = may be skipped). */
    public void setAppVersion(String versionNumber, String standard) {
        synchronized (st) {
            JsonObject v = st.db.getAsJsonObject("version");
            v.addProperty("versionNumber", versionNumber);
            v.addProperty("standard", standard);
        }
    }

    /** A copy of one state table: users, favorites, follows, receivers, cart, orders, messages, feedback, cards, payments, smsCodes, uploads... */
    public JsonArray table(String name) {
        synchronized (st) {
            return st.t(name).deepCopy();
        }
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            if (down) {
                ex.sendResponseHeaders(503, -1);
                return;
            }
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            if (serveStatic(ex, path)) return;
            Req r = parse(ex);
            JsonObject body;
            try {
                synchronized (st) {
                    st.expireOrders();
                    Handler h = match(path, r.vars);
                    body = h == null ? fail(10004, "没有这个接口: " + path) : h.handle(r);
                }
            } catch (Exception e) {
                e.printStackTrace();
                body = fail(10003, "服务器异常");
            }
            send(ex, 200, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Handler match(String path, List<String> vars) {
        String[] seg = path.split("/");
        for (Route rt : routes) {
            if (rt.parts.length != seg.length) continue;
            vars.clear();
            boolean ok = true;
            for (int k = 0; k < seg.length && ok; k++) {
                if (rt.parts[k].equals("*")) vars.add(seg[k]);
                else ok = rt.parts[k].equals(seg[k]);
            }
            if (ok) return rt.handler;
        }
        return null;
    }

    private boolean serveStatic(HttpExchange ex, String path) throws IOException {
        String[] seg = path.split("/");
        byte[] b = null;
        String type = "text/html; charset=UTF-8";
        if (seg.length == 2 && (seg[0].equals("img") || seg[0].equals("download"))) {
            File f = new File(new File(st.dataDir, seg[0]), seg[1]);
            if (!seg[1].startsWith(".") && f.isFile()) b = Files.readAllBytes(f.toPath());
            type = typeOf(seg[1]);
        } else if (seg.length == 2 && seg[0].equals("upload")) {
            synchronized (st) {
                b = uploads.get(seg[1]);
            }
            type = typeOf(seg[1]);
        } else if (seg.length == 3 && seg[0].equals("product") && seg[2].equals("body.html")) {
            synchronized (st) {
                JsonObject p = st.find("products", "id", seg[1]);
                if (p != null) b = page(s(p, "name"), s(p, "body"));
            }
        } else {
            synchronized (st) {
                JsonObject pages = st.db.getAsJsonObject("pages");
                if (pages == null || !pages.has(path)) return false;
                b = page("", pages.get(path).getAsString());
            }
        }
        if (b == null) send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, b);
        return true;
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String typeOf(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(b);
            out.close();
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        byte[] body = buf.toByteArray();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0) return r;
        if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            multipart(body, ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), r);
            return r;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            JsonObject o = GSON.fromJson(text, JsonObject.class);
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonElement v = e.getValue();
                if (!v.isJsonNull()) r.p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else {
            form(text, r.p);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** multipart/form-data: text fields go to the parameters, file fields to files (bytes kept through ISO-8859-1). */
    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int cut = part.indexOf("\r\n\r\n");
            int skip = 4;
            if (cut < 0) {
                cut = part.indexOf("\n\n");
                skip = 2;
            }
            if (cut < 0) continue;
            String head = part.substring(0, cut);
            String content = part.substring(cut + skip);
            content = content.substring(0, content.length() - (content.endsWith("\r\n") ? 2 : content.endsWith("\n") ? 1 : 0));
            String name = head.replaceAll("(?is).*[^e]name=\"([^\"]*)\".*", "$1");
            if (name.equals(head)) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.toLowerCase(Locale.ROOT).contains("filename=")) {
                r.files.put(name, bytes);
                r.fileNames.put(name, head.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1"));
            } else {
                r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    // ---- envelope and value helpers ----

    static JsonObject env(int code, String message, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }

    static JsonObject ok(JsonObject data) {
        return env(0, "success", data);
    }

    static JsonObject fail(int code, String message) {
        return env(code, message, new JsonObject());
    }

    static JsonObject expired() {
        return fail(10002, "登录信息过期");
    }

    /** A JSON object from key/value pairs (values: JsonElement, String, Number, Boolean or null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            String key = (String) kv[k];
            Object v = kv[k + 1];
            if (v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
            else o.addProperty(key, v == null ? null : v.toString());
        }
        return o;
    }

    private static int id(JsonObject o) {
        return i(o, "id");
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static boolean same(String a, String b) {
        return a != null && a.equals(b);
    }

    /** An integer parameter, or null when absent or not a number. */
    private static Integer num(Req r, String k) {
        try {
            return r.has(k) ? Integer.valueOf(r.get(k).trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static List<JsonObject> newest(List<JsonObject> l, final String timeKey) {
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = Long.compare(l(b, timeKey), l(a, timeKey));
                return c != 0 ? c : Integer.compare(id(b), id(a));
            }
        });
        return l;
    }

    private String img(String name) {
        return name == null ? null : base + "img/" + name;
    }

    private String link(String url) {
        return url == null || url.startsWith("http") ? url : base + url;
    }

    private JsonObject auth(Req r) {
        return st.auth(r.get("username"), r.get("token"));
    }

    // ---- routing table (static segments before wildcards) ----

    private void on(String pattern, Handler h) {
        routes.add(new Route(pattern, h));
    }

    private void routes() {
        on("android/getAndroidVersion", r -> version());
        on("advertisement", r -> ok(obj("bannerList", banners("ad"))));
        on("login", this::login);
        on("user/regist", this::register);
        on("user/checkMobilePhone", this::checkMobile);
        on("send/submitValidate", this::submitValidate);
        on("user/modifyPassword", this::modifyPassword);
        on("user/setPayPassword", this::setPayPassword);
        on("user/checkPayPassword", this::checkPayPassword);
        on("user/update", this::updateUser);
        on("user/updateMobile", this::updateMobile);
        on("file/fileUpload", this::upload);
        on("area/*/*", this::areas);
        on("user/receivers", r -> {
            JsonObject u = auth(r);
            return u == null ? expired() : ok(receivers(u));
        });
        on("user/addReceiver", r -> saveReceiver(r, false));
        on("user/updateReceiver", r -> saveReceiver(r, true));
        on("user/removeReceiver", r -> receiverChange(r, true));
        on("user/setDefaultReceiver", r -> receiverChange(r, false));
        on("home", r -> home());
        on("product/pc", r -> ok(obj("categoryList", st.t("categories").deepCopy())));
        on("product/pcId/*", r -> productList(r, st.where("products", "categoryId", r.var(0))));
        on("selectionList", r -> productList(r, st.where("products", "selection", true)));
        on("femaleShowList", r -> productList(r, st.where("products", "femaleShow", true)));
        on("product/search", this::search);
        on("product/addCollection/*", this::toggleFavorite);
        on("product/productCollection", r -> favorites(r, null));
        on("product/cancelCollection", r -> favorites(r, r.has("ids") ? r.get("ids") : ""));
        on("product/*", this::productDetail);
        on("store/storeCollection", r -> follows(r, null));
        on("store/cancelCollection", r -> follows(r, r.has("ids") ? r.get("ids") : ""));
        on("store/addCollection/*", this::toggleFollow);
        on("store/*", this::storeDetail);
        on("cart/get", this::cartGet);
        on("cart/update", this::cartUpdate);
        on("cart/delete", this::cartDelete);
        on("cart/cartItemCount", r -> {
            JsonObject u = auth(r);
            return u == null ? expired() : ok(obj("cartItemCount", cartCount(u)));
        });
        on("order", this::orderList);
        on("order/create", this::orderCreate);
        on("order/cancelReceipt", this::orderCancel);
        on("order/confirmReceipt", this::orderConfirm);
        on("order/userActStateCount", this::stateCount);
        on("order/*", this::orderDetail);
        on("ali/pay", r -> pay(r, "ali"));
        on("weixin/pay", r -> pay(r, "weixin"));
        on("weixin/order", this::wxOrder);
        on("expressInfo/getExpressInfo", this::express);
        on("card", this::cards);
        on("union/authentication", this::bindCard);
        on("discovery", r -> discovery());
        on("message", this::messages);
        on("feedback/add", this::feedback);
    }

    // ---- app and account ----

    private JsonObject version() {
        JsonObject v = st.db.getAsJsonObject("version");
        if (v == null) return fail(10004, "没有新版本");
        JsonObject pv = obj("versionNumber", s(v, "versionNumber"), "modifyName", s(v, "modifyName"),
                "modifyContent", s(v, "modifyContent"), "standard", s(v, "standard"), "status", i(v, "status"),
                "createTime", s(v, "createTime"), "apkName", s(v, "file"), "updateUrl", base + "download/" + s(v, "file"),
                "targetUrl", "");
        return ok(obj("phoneversion", pv));
    }

    private static JsonObject userJson(JsonObject u) {
        return obj("id", id(u), "username", s(u, "username"), "nickname", s(u, "nickname"), "token", s(u, "token"),
                "hasPayPassword", has(u, "payPassword") ? 1 : 0);
    }

    private String newToken() {
        return Long.toHexString(rnd.nextLong()) + Long.toHexString(now());
    }

    private JsonObject login(Req r) {
        JsonObject u = st.user(r.get("username"));
        if (u == null) return fail(10006, "用户名不存在");
        if (!same(r.get("password"), s(u, "password"))) return fail(10010, "密码错误");
        u.addProperty("token", newToken());
        return ok(obj("user", userJson(u)));
    }

    private JsonObject register(Req r) {
        if (!r.has("username") || !r.has("password")) return fail(10001, "用户名或密码为空");
        if (st.user(r.get("username")) != null) return fail(10005, "用户名已存在");
        JsonObject u = obj("id", st.nextId("users"), "username", r.get("username"), "password", r.get("password"),
                "nickname", "", "token", newToken(), "createTime", now());
        st.t("users").add(u);
        return ok(obj("user", userJson(u)));
    }

    private JsonObject checkMobile(Req r) {
        String m = r.get("mobilephone");
        if (!r.has("mobilephone")) return ok(obj("code", "1", "info", "缺少手机号"));
        if (st.user(m) == null) return ok(obj("code", "0", "info", "手机号可以注册"));
        String code = String.format(Locale.ROOT, "%06d", rnd.nextInt(1000000));
        st.t("smsCodes").add(obj("mobile", m, "code", code, "used", false, "createTime", now()));
        System.out.println("[stubserver] SMS code for " + m + ": " + code);
        return ok(obj("code", "1", "info", "手机号已注册"));
    }

    private JsonObject submitValidate(Req r) {
        JsonObject last = null;
        for (JsonObject o : st.where("smsCodes", "mobile", r.get("mobile"))) if (!b(o, "used")) last = o;
        if (last == null || !same(r.get("vcode"), s(last, "code"))) return fail(10001, "验证码错误");
        last.addProperty("used", true);
        return ok(obj("code", "0", "info", "验证成功"));
    }

    private JsonObject modifyPassword(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        if (!same(r.get("password"), s(u, "password"))) return env(0, "原密码错误", null);
        if (!r.has("nPassword")) return env(0, "新密码不能为空", null);
        u.addProperty("password", r.get("nPassword"));
        return ok(null);
    }

    private JsonObject setPayPassword(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        if (!r.has("nPayPassword")) return env(0, "支付密码不能为空", null);
        if (has(u, "payPassword") && !same(r.get("payPassword"), s(u, "payPassword"))) return env(0, "原支付密码错误", null);
        u.addProperty("payPassword", r.get("nPayPassword"));
        return ok(obj("user", userJson(u)));
    }

    private JsonObject checkPayPassword(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        if (!has(u, "payPassword")) return fail(10008, "请先设置支付密码");
        if (!same(r.get("payPassword"), s(u, "payPassword"))) return fail(10008, "支付密码错误");
        return ok(null);
    }

    private JsonObject updateUser(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        if (r.get("nickName") != null) u.addProperty("nickname", r.get("nickName"));
        return ok(obj("user", userJson(u)));
    }

    private JsonObject updateMobile(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        if (!r.has("mobile")) return fail(10001, "手机号为空");
        JsonObject other = st.user(r.get("mobile"));
        if (other != null && other != u) return fail(10005, "该手机号已被注册");
        u.addProperty("username", r.get("mobile"));
        return ok(obj("user", userJson(u)));
    }

    private JsonObject upload(Req r) {
        String field = r.files.containsKey("images") ? "images" : r.files.isEmpty() ? null : r.files.keySet().iterator().next();
        if (field == null) return fail(10001, "没有文件");
        String fn = r.fileNames.get(field);
        String name = now() + "_" + (fn == null || fn.isEmpty() ? "file.jpg" : fn.replaceAll("[^A-Za-z0-9._-]", "_"));
        uploads.put(name, r.files.get(field));
        st.t("uploads").add(obj("name", name, "size", r.files.get(field).length, "createTime", now()));
        JsonArray urls = new JsonArray();
        urls.add(base + "upload/" + name);
        return ok(obj("urls", urls));
    }

    // ---- receivers and areas ----

    private JsonObject areas(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject x : st.where("areas", "parentId", r.var(0))) if (r.var(1).equals(s(x, "level"))) a.add(x.deepCopy());
        return ok(obj("area", a));
    }

    /** data.receivers: the user's receivers, the default (isDefault 0) first, then newest first. */
    private JsonObject receivers(JsonObject u) {
        List<JsonObject> l = newest(st.where("receivers", "userId", id(u)), "id");
        JsonArray a = new JsonArray();
        for (int pass = 0; pass < 2; pass++) {
            for (JsonObject x : l) if ((i(x, "isDefault") == 0) == (pass == 0)) a.add(st.receiverJson(x));
        }
        return obj("receivers", a);
    }

    private JsonObject ownReceiver(JsonObject u, Req r) {
        JsonObject x = st.find("receivers", "id", r.get("receiverId"));
        return x != null && i(x, "userId") == id(u) ? x : null;
    }

    private JsonObject saveReceiver(Req r, boolean update) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        JsonObject x;
        if (update) {
            x = ownReceiver(u, r);
            if (x == null) return fail(10004, "地址不存在");
        } else {
            if (num(r, "provinceId") == null || num(r, "cityId") == null || num(r, "countryId") == null) return fail(10001, "请选择所在地区");
            if (!r.has("receiverName") || !r.has("receiverMobile")) return fail(10001, "请填写收货人和手机号");
            x = obj("id", st.nextId("receivers"), "userId", id(u), "isDefault", st.where("receivers", "userId", id(u)).isEmpty() ? 0 : 1);
        }
        for (String k : new String[]{"receiverName", "receiverMobile", "details"}) if (r.get(k) != null) x.addProperty(k, r.get(k));
        for (String k : new String[]{"provinceId", "cityId", "countryId"}) if (num(r, k) != null) x.addProperty(k, num(r, k));
        if (!update) st.t("receivers").add(x);
        return ok(obj("receiver", st.receiverJson(x)));
    }

    /** user//removeReceiver (remove) and user/setDefaultReceiver; both answer the remaining list. */
    private JsonObject receiverChange(Req r, boolean remove) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        JsonObject x = ownReceiver(u, r);
        if (x == null) return env(10004, "地址不存在", receivers(u));
        if (remove) {
            st.remove("receivers", "id", id(x));
            List<JsonObject> rest = newest(st.where("receivers", "userId", id(u)), "id");
            if (i(x, "isDefault") == 0 && !rest.isEmpty()) rest.get(0).addProperty("isDefault", 0);
        } else {
            for (JsonObject y : st.where("receivers", "userId", id(u))) y.addProperty("isDefault", y == x ? 0 : 1);
        }
        return ok(receivers(u));
    }

    // ---- catalogue ----

    private JsonArray banners(String position) {
        JsonArray a = new JsonArray();
        for (JsonObject x : st.where("banners", "position", position)) {
            a.add(obj("id", id(x), "productId", x.get("productId"), "src", img(s(x, "src")), "url", link(s(x, "url"))));
        }
        return a;
    }

    private JsonArray brands(String flag) {
        JsonArray a = new JsonArray();
        for (JsonObject x : st.where("stores", flag, true)) a.add(obj("storeId", id(x), "name", s(x, "name"), "storeAvatar", img(s(x, "avatar"))));
        return a;
    }

    private JsonObject home() {
        JsonObject d = new JsonObject();
        d.add("bannerList", banners("home"));
        d.add("selectionList", products(newest(st.where("products", "selection", true), "addTime"), null));
        d.add("femaleBannerList", products(newest(st.where("products", "femaleBanner", true), "addTime"), null));
        d.add("femaleShowList", products(newest(st.where("products", "femaleShow", true), "addTime"), null));
        d.add("brandBannerList", brands("brandBanner"));
        d.add("brandList", brands("brandList"));
        return ok(d);
    }

    /** A product in the shape every list and the detail share, all four image fields filled. */
    private JsonObject productJson(JsonObject p, JsonObject u) {
        int pid = id(p);
        JsonObject store = st.find("stores", "id", s(p, "storeId"));
        String image = img(s(p, "image"));
        JsonArray images = new JsonArray();
        int k = 0;
        for (JsonElement e : p.getAsJsonArray("images")) {
            images.add(obj("id", pid * 10 + (++k), "productId", pid, "storeId", i(p, "storeId"), "productImage", img(e.getAsString())));
        }
        boolean fav = u != null && favorite(u, pid) != null;
        return obj("id", pid, "productName", s(p, "name"), "productPrice", d(p, "price"), "productMarketprice", d(p, "marketPrice"),
                "productImage", image, "productCategoryImage", image, "productCommendImage", image, "productCommendCategoryImage", image,
                "storeId", i(p, "storeId"), "storeName", s(store, "name"), "categoryId", i(p, "categoryId"), "productAddtime", l(p, "addTime"),
                "isCollection", fav ? 1 : 0, "isCartItem", u != null && cartLine(u, pid) != null ? 1 : 0,
                "mobileBody", base + "product/" + pid + "/body.html", "images", images);
    }

    private JsonArray products(List<JsonObject> l, JsonObject u) {
        JsonArray a = new JsonArray();
        for (JsonObject p : l) a.add(productJson(p, u));
        return a;
    }

    /** Lists sorted by sort=productPrice (dir=desc or ascending) or else by add time, newest first. */
    private JsonObject productList(Req r, List<JsonObject> l) {
        final boolean price = "productPrice".equals(r.get("sort"));
        final boolean desc = price ? "desc".equalsIgnoreCase(r.get("dir")) : !"asc".equalsIgnoreCase(r.get("dir"));
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = price ? Double.compare(d(a, "price"), d(b, "price")) : Long.compare(l(a, "addTime"), l(b, "addTime"));
                if (c == 0) c = Integer.compare(id(a), id(b));
                return desc ? -c : c;
            }
        });
        return ok(obj("productList", products(l, auth(r))));
    }

    private JsonObject search(Req r) {
        String kw = r.get("keyword") == null ? "" : r.get("keyword").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : st.rows("products")) {
            String text = s(p, "name") + " " + s(st.find("stores", "id", s(p, "storeId")), "name") + " "
                    + s(st.find("categories", "id", s(p, "categoryId")), "name");
            if (text.toLowerCase(Locale.ROOT).contains(kw)) l.add(p);
        }
        return ok(obj("productList", products(newest(l, "addTime"), null)));
    }

    private JsonObject productDetail(Req r) {
        JsonObject p = st.find("products", "id", r.var(0));
        if (p == null) return fail(10004, "商品不存在");
        return ok(obj("product", productJson(p, auth(r))));
    }

    private JsonObject storeJson(JsonObject x, JsonObject u, boolean withProducts) {
        JsonObject j = obj("storeId", id(x), "storeName", s(x, "name"), "storeAvatar", img(s(x, "avatar")),
                "followCount", st.where("follows", "storeId", id(x)).size(),
                "isCollection", u != null && follow(u, id(x)) != null ? 1 : 0);
        if (withProducts) j.add("products", products(newest(st.where("products", "storeId", id(x)), "addTime"), u));
        return j;
    }

    private JsonObject storeDetail(Req r) {
        JsonObject x = st.find("stores", "id", r.var(0));
        if (x == null) return fail(10004, "店铺不存在");
        return ok(obj("store", storeJson(x, auth(r), true)));
    }

    // ---- favourites and follows ----

    private JsonObject favorite(JsonObject u, int productId) {
        for (JsonObject f : st.where("favorites", "userId", id(u))) if (i(f, "productId") == productId) return f;
        return null;
    }

    private JsonObject follow(JsonObject u, int storeId) {
        for (JsonObject f : st.where("follows", "userId", id(u))) if (i(f, "storeId") == storeId) return f;
        return null;
    }

    private JsonObject toggleFavorite(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        JsonObject p = st.find("products", "id", r.var(0));
        if (p == null) return fail(10004, "商品不存在");
        boolean removed = st.remove("favorites", "userId", id(u), "productId", id(p)) > 0;
        if (!removed) st.t("favorites").add(obj("userId", id(u), "productId", id(p), "time", now()));
        return ok(obj("product", obj("id", id(p), "isCollection", removed ? 0 : 1)));
    }

    /** product/productCollection, and product/cancelCollection when ids is given: the remaining list. */
    private JsonObject favorites(Req r, String ids) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        if (ids != null) for (String x : ids.split(",")) st.remove("favorites", "userId", id(u), "productId", x.trim());
        JsonArray a = new JsonArray();
        for (JsonObject f : newest(st.where("favorites", "userId", id(u)), "time")) {
            JsonObject p = st.find("products", "id", s(f, "productId"));
            if (p != null) a.add(productJson(p, u));
        }
        return ok(obj("productCollectionList", a));
    }

    private JsonObject toggleFollow(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        JsonObject x = st.find("stores", "id", r.var(0));
        if (x == null) return fail(10004, "店铺不存在");
        if (st.remove("follows", "userId", id(u), "storeId", id(x)) == 0) st.t("follows").add(obj("userId", id(u), "storeId", id(x), "time", now()));
        return ok(obj("store", storeJson(x, u, false)));
    }

    /** store/storeCollection, and store/cancelCollection when ids is given: the remaining list. */
    private JsonObject follows(Req r, String ids) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        if (ids != null) for (String x : ids.split(",")) st.remove("follows", "userId", id(u), "storeId", x.trim());
        JsonArray a = new JsonArray();
        for (JsonObject f : newest(st.where("follows", "userId", id(u)), "time")) {
            JsonObject x = st.find("stores", "id", s(f, "storeId"));
            if (x != null) a.add(storeJson(x, u, false));
        }
        return ok(obj("storeCollectionList", a));
    }

    // ---- cart ----

    private JsonObject cartLine(JsonObject u, int productId) {
        for (JsonObject c : st.where("cart", "userId", id(u))) if (i(c, "productId") == productId) return c;
        return null;
    }

    private int cartCount(JsonObject u) {
        return st.where("cart", "userId", id(u)).size();
    }

    private JsonObject cartGet(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        Map<Integer, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject c : newest(st.where("cart", "userId", id(u)), "addTime")) {
            JsonObject p = st.find("products", "id", s(c, "productId"));
            if (p == null) continue;
            int sid = i(p, "storeId");
            JsonObject g = groups.get(sid);
            if (g == null) {
                g = obj("storeId", sid, "storeName", s(st.find("stores", "id", sid), "name"), "items", new JsonArray());
                groups.put(sid, g);
            }
            g.getAsJsonArray("items").add(obj("id", id(c), "storeId", sid, "productId", id(p), "productName", s(p, "name"),
                    "productPrice", d(p, "price"), "productMarketprice", d(p, "marketPrice"), "productAmount", i(c, "amount"),
                    "productImage", img(s(p, "image"))));
        }
        JsonArray a = new JsonArray();
        for (JsonObject g : groups.values()) a.add(g);
        return ok(obj("cart", a));
    }

    /** Without amount: adds one; with amount: sets it, and amount <= 0 removes the line. */
    private JsonObject cartUpdate(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        JsonObject p = st.find("products", "id", r.get("productId"));
        if (p == null) return env(10004, "商品不存在", obj("cartItemCount", cartCount(u)));
        JsonObject line = cartLine(u, id(p));
        int amount;
        if (r.get("amount") == null) {
            amount = line == null ? 1 : i(line, "amount") + 1;
        } else {
            Integer n = num(r, "amount");
            if (n == null) return env(10001, "数量错误", obj("cartItemCount", cartCount(u)));
            amount = n;
        }
        amount = Math.min(amount, 99);
        if (amount <= 0) {
            st.remove("cart", "userId", id(u), "productId", id(p));
        } else if (line == null) {
            st.t("cart").add(obj("id", st.nextId("cart"), "userId", id(u), "productId", id(p), "amount", amount, "addTime", now()));
        } else {
            line.addProperty("amount", amount);
        }
        return ok(obj("cartItemCount", cartCount(u)));
    }

    private JsonObject cartDelete(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        String ids = r.get("itemIds") == null ? "" : r.get("itemIds");
        for (String x : ids.split(",")) st.remove("cart", "userId", id(u), "id", x.trim());
        return ok(obj("cartItemCount", cartCount(u)));
    }

    // ---- orders ----

    private JsonObject orderJson(JsonObject o) {
        JsonObject j = obj("orderSn", s(o, "orderSn"), "orderState", i(o, "state"), "addTime", l(o, "addTime"),
                "orderTotalprice", d(o, "totalPrice"));
        for (String k : new String[]{"payTime", "finnshedTime", "discountTime", "cancelTime"}) if (has(o, k)) j.addProperty(k, l(o, k));
        JsonArray items = new JsonArray();
        for (JsonObject it : ServerState.list(o.getAsJsonArray("items"))) {
            JsonObject c = it.deepCopy();
            c.addProperty("productImage", img(s(it, "productImage")));
            items.add(c);
        }
        j.add("orderItems", items);
        return j;
    }

    private JsonObject ownOrder(JsonObject u, String sn) {
        JsonObject o = st.find("orders", "orderSn", sn);
        return o != null && i(o, "userId") == id(u) ? o : null;
    }

    private JsonObject orderList(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        String want = r.has("state") ? r.get("state").trim() : "";
        boolean known = want.matches("0|10|20|30|40|25");
        JsonArray a = new JsonArray();
        for (JsonObject o : newest(st.where("orders", "userId", id(u)), "addTime")) {
            int state = i(o, "state");
            boolean in = !known || (want.equals("25") ? state == 20 || state == 30 : want.equals(String.valueOf(state)));
            if (in) a.add(orderJson(o));
        }
        return ok(obj("orderList", a));
    }

    private JsonObject orderDetail(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        JsonObject o = ownOrder(u, r.var(0));
        if (o == null) return fail(10004, "订单不存在");
        JsonArray stores = new JsonArray();
        for (JsonObject sh : ServerState.list(o.getAsJsonArray("shipments"))) {
            JsonObject x = st.find("stores", "id", s(sh, "storeId"));
            stores.add(obj("storeId", i(sh, "storeId"), "storeName", s(x, "name"), "storeAvatar", img(s(x, "avatar")),
                    "expressCode", s(sh, "expressCode"), "expressName", s(sh, "expressName"), "expressSn", s(sh, "expressSn")));
        }
        return ok(obj("order", orderJson(o), "receiver", o.get("receiver").deepCopy(), "stores", stores));
    }

    private JsonObject orderCreate(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        List<JsonObject> lines = new ArrayList<>();
        for (String x : (r.has("ids") ? r.get("ids") : "").split(",")) {
            if (x.trim().isEmpty()) continue;
            JsonObject c = st.find("cart", "id", x.trim());
            if (c == null || i(c, "userId") != id(u)) return fail(10001, "购物车商品无效");
            lines.add(c);
        }
        if (lines.isEmpty()) return fail(10001, "没有选择商品");
        JsonObject rcv = r.has("receiverId") ? ownReceiver(u, r) : null;
        if (rcv == null && !r.has("receiverId")) {
            JsonArray all = receivers(u).getAsJsonArray("receivers");
            if (all.size() > 0) rcv = st.find("receivers", "id", s(all.get(0).getAsJsonObject(), "id"));
        }
        if (rcv == null) return fail(10001, "请选择收货地址");
        String sn;
        do {
            sn = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + String.format(Locale.ROOT, "%05d", rnd.nextInt(100000));
        } while (st.find("orders", "orderSn", sn) != null);
        JsonArray items = new JsonArray();
        for (JsonObject c : lines) {
            JsonObject p = st.find("products", "id", s(c, "productId"));
            items.add(obj("productId", id(p), "productAmount", i(c, "amount"), "productPrice", d(p, "price")));
            st.remove("cart", "id", id(c));
        }
        JsonObject o = obj("orderSn", sn, "userId", id(u), "state", 10, "addTime", now(), "receiverId", id(rcv), "items", items);
        st.fillOrder(o);
        st.t("orders").add(o);
        st.message(id(u), 0, sn, "订单已提交", "您的订单已提交，请在24小时内付款。");
        return ok(obj("order", orderJson(o)));
    }

    private JsonObject orderCancel(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        JsonObject o = ownOrder(u, r.get("orderSn"));
        if (o == null) return fail(10004, "订单不存在");
        if (i(o, "state") != 10) return fail(10007, "该订单不能取消");
        st.setState(o, 0);
        return ok(obj("order", orderJson(o)));
    }

    private JsonObject orderConfirm(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        JsonObject o = ownOrder(u, r.get("orderSn"));
        if (o == null) return fail(10004, "订单不存在");
        if (i(o, "state") != 30 && i(o, "state") != 20) return fail(10007, "该订单不能确认收货");
        st.setState(o, 40);
        for (JsonObject sh : ServerState.list(o.getAsJsonArray("shipments"))) {
            st.trace(s(sh, "expressCode"), s(sh, "expressSn"), "已签收，感谢使用");
        }
        st.message(id(u), 1, s(o, "orderSn"), "已确认收货", "您已确认收货，订单已完成。");
        return ok(obj("order", orderJson(o)));
    }

    private JsonObject stateCount(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        int unPay = 0, unReceive = 0, cancel = 0, unread = 0;
        for (JsonObject o : st.where("orders", "userId", id(u))) {
            int state = i(o, "state");
            if (state == 10) unPay++;
            if (state == 20 || state == 30) unReceive++;
            if (state == 0) cancel++;
        }
        for (JsonObject m : st.where("messages", "userId", id(u))) if (!b(m, "read")) unread++;
        return ok(obj("unPayOrderNum", unPay, "unReceiveOrderNum", unReceive, "cancelOrderNum", cancel, "messageNum", unread));
    }

    // ---- payment stand-ins: a pay order is answered, the order is never marked paid ----

    private JsonObject pay(Req r, String channel) {
        String sn = r.get("orderSn");
        JsonObject o = st.find("orders", "orderSn", sn);
        st.t("payments").add(obj("id", st.nextId("payments"), "orderSn", sn, "channel", channel, "totalFee", r.get("totalFee"),
                "trade_state", "NOTPAY", "createTime", now()));
        System.out.println("[stubserver] " + channel + " pay order for " + sn + " (stand-in: it never completes)");
        if (o == null) return fail(10004, "订单不存在");
        // An Alipay app order string is signed over its fields with the merchant's key and carries
        // more fields than these. This one holds only app_id, out_trade_no and total_amount with a
        // fixed sign value, so no payment can complete from it.
        if (channel.equals("ali")) {
            return ok(obj("orderString", "app_id=stand-in&out_trade_no=" + sn + "&total_amount=" + r.get("totalFee") + "&sign=stand-in"));
        }
        // WeChat app payment needs a prepayid that WeChat issued for the order, plus a sign
        // computed over these fields with the merchant key. Here appid and partnerid are fixed
        // placeholders, prepayid is "wx" followed by the current time in ms, and sign is a fixed
        // string. WeChat issued none of these values.
        return ok(obj("appid", "YOUR_WECHAT_APP_ID", "partnerid", "0000000000", "prepayid", "wx" + now(), "package", "Sign=WXPay",
                "noncestr", Long.toHexString(rnd.nextLong()), "timestamp", String.valueOf(now() / 1000), "sign", "stand-in", "orderSn", sn));
    }

    /** weixin/order: the bare {trade_state, finishTime} the app reads (the envelope keys ride along). */
    private JsonObject wxOrder(Req r) {
        JsonObject o = st.find("orders", "orderSn", r.get("orderSn"));
        boolean paid = o != null && i(o, "state") >= 20;
        String fin = paid && has(o, "payTime") ? s(o, "payTime") : "";
        JsonObject res = env(o == null ? 10004 : 0, o == null ? "订单不存在" : "success", obj("trade_state", paid ? "SUCCESS" : "NOTPAY", "finishTime", fin));
        res.addProperty("trade_state", paid ? "SUCCESS" : "NOTPAY");
        res.addProperty("finishTime", fin);
        return res;
    }

    private JsonObject express(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        String code = r.get("expresscode") == null ? "" : r.get("expresscode");
        String sn = r.get("expresssn") == null ? "" : r.get("expresssn");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        JsonArray data = new JsonArray();
        List<JsonObject> traces = new ArrayList<>();
        for (JsonObject t : st.where("traces", "expressSn", sn)) if (!sn.isEmpty() && code.equals(s(t, "expressCode"))) traces.add(t);
        for (JsonObject t : newest(traces, "time")) {
            String time = f.format(new Date(l(t, "time")));
            data.add(obj("time", time, "ftime", time, "context", s(t, "context")));
        }
        if (data.size() == 0) {
            String time = f.format(new Date());
            data.add(obj("time", time, "ftime", time, "context", "商家正在备货"));
        }
        String name = "";
        for (JsonObject o : st.rows("orders")) {
            for (JsonObject sh : ServerState.list(o.getAsJsonArray("shipments"))) if (!sn.isEmpty() && sn.equals(s(sh, "expressSn"))) name = s(sh, "expressName");
        }
        JsonObject last = obj("nu", sn, "ischeck", data.toString().contains("签收") ? "1" : "0", "status", "200", "data", data);
        JsonObject result = obj("status", "200", "billstatus", "got", "autoCheck", "0", "comOld", "", "comNew", "", "lastResult", last);
        return ok(obj("expressData", obj("id", 1, "expressName", name, "expressCode", code, "expressSn", sn, "jsonResult", result)));
    }

    // ---- cards, content ----

    private JsonObject cards(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        JsonArray a = new JsonArray();
        for (JsonObject c : st.where("cards", "userId", id(u))) a.add(c.deepCopy());
        return ok(obj("cards", a));
    }

    private JsonObject bindCard(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        if (!r.has("realName") || !r.has("idCardNo") || !r.has("cardNo") || !r.has("mobile")) return fail(10001, "信息填写不完整");
        String no = r.get("cardNo").replace(" ", "");
        for (JsonObject c : st.where("cards", "userId", id(u))) if (no.equals(s(c, "cardNo"))) return fail(10001, "该银行卡已绑定");
        String bank = "银行卡";
        String[][] bins = {{"622202", "工商银行"}, {"622700", "建设银行"}, {"622848", "农业银行"}, {"621661", "中国银行"}, {"622588", "招商银行"}};
        for (String[] bin : bins) if (no.startsWith(bin[0])) bank = bin[1];
        st.t("cards").add(obj("id", st.nextId("cards"), "userId", id(u), "cardNo", no, "bankName", bank, "owenerName", r.get("realName"),
                "owenerIdNo", r.get("idCardNo"), "owenerMobile", r.get("mobile"), "state", 1, "cardType", 1));
        return cards(r);
    }

    private JsonObject discovery() {
        JsonArray a = new JsonArray();
        for (JsonObject x : newest(st.rows("activities"), "addTime")) {
            a.add(obj("id", id(x), "addTime", l(x, "addTime"), "summary", s(x, "summary"), "image", img(s(x, "image")), "url", link(s(x, "url"))));
        }
        return ok(obj("activities", a));
    }

    private JsonObject messages(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        JsonArray a = new JsonArray();
        for (JsonObject m : newest(st.where("messages", "userId", id(u)), "createTime")) {
            a.add(obj("id", id(m), "type", i(m, "type"), "sn", s(m, "sn"), "title", s(m, "title"), "content", s(m, "content"),
                    "createTime", l(m, "createTime")));
            m.addProperty("read", true);
        }
        return ok(obj("messages", a));
    }

    private JsonObject feedback(Req r) {
        JsonObject u = auth(r);
        if (u == null) return expired();
        if (!r.has("content")) return fail(10001, "反馈内容不能为空");
        st.t("feedback").add(obj("id", st.nextId("feedback"), "userId", id(u), "content", r.get("content"), "createTime", now()));
        return ok(null);
    }
}
