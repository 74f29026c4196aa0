package cn.m4399.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import cn.m4399.operate.data.ApiUrls;

import org.json.JSONObject;

/**
 * STAND-IN, not the real platform: a small in-process HTTP server on 127.0.0.1 that plays the
 * game platform's API (accounts and sign-in, user center data, coupons, billing, updates) for the
 * tests and the example. Every answer is computed from the request and the in-memory state below.
 * Each area's routes live in its own file (AccountApi, UserCenterApi, ActivationApi, PayApi,
 * UpdateApi) and are installed by {@link #start()}. A path one segment longer than a route's
 * ({@code /center/messages/STATE}) goes to that route with the segment as its "state" parameter:
 * the links the user center asks for carry the account's state that way, with no query of their
 * own, since the SDK appends a query to some of them.
 */
public class PlatformServer {

    /**
     * One route: answers a request with a body (JSON text, HTML when it starts with '<', an image
     * sent as PNG, or bytes).
     */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    /** A request as the routes see it: path, query and form parameters merged, raw body. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;

        Request(String path, Map<String, String> params, byte[] body) {
            this.path = path;
            this.params = params;
            this.body = body;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** A platform account. */
    public static class Account {
        public String uid;
        public String suid;
        public String name;
        public String nick;
        public String password;
        public String state;
        public String accessToken;
        public String refreshToken;
        public boolean activated = true;
        public int phoneBound;
        public String phone = "";
        public boolean idChecked;
        public int vipState;
        /** The VIP service's QQ number ("" for none). */
        public String qq = "";
        /** The address of the account's picture. */
        public String avatar;
        public int balance;
        public String server = "";
    }

    private static final AtomicInteger SEQUENCE = new AtomicInteger(1000);

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    /** Accounts by user name. */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Every request served, newest last, as "path?params". */
    public final java.util.List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Free-form state the areas keep (coupons, orders, messages, codes ...). */
    public final Map<String, Object> state = new java.util.concurrent.ConcurrentHashMap<>();

    private PlatformServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
    }

    /**
     * Starts a server on a free port of 127.0.0.1, installs every area's routes and points the
     * SDK's base address setting at it.
     */
    public static PlatformServer start() throws Exception {
        PlatformServer s = new PlatformServer();
        AccountApi.install(s);
        UserCenterApi.install(s);
        ActivationApi.install(s);
        PayApi.install(s);
        UpdateApi.install(s);
        s.server.start();
        System.setProperty(ApiUrls.BASE_PROPERTY, s.baseUrl());
        System.setProperty(ApiUrls.TEST_BASE_PROPERTY, s.baseUrl());
        ApiUrls.init(false);
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Adds an account; its uid, suid and tokens are made here. */
    public synchronized Account addAccount(String name, String password) {
        Account a = new Account();
        a.uid = String.valueOf(SEQUENCE.incrementAndGet());
        a.suid = "s" + a.uid;
        a.name = name;
        a.nick = name;
        a.password = password;
        a.avatar = baseUrl() + "user/avatar?uid=" + a.uid;
        newTokens(a);
        accounts.put(name, a);
        return a;
    }

    /** Gives the account a fresh state, access token and refresh token. */
    public synchronized void newTokens(Account a) {
        int n = SEQUENCE.incrementAndGet();
        a.state = "st" + n + a.uid;
        a.accessToken = "at" + n + a.uid;
        a.refreshToken = "rt" + n + a.uid;
    }

    public synchronized Account byState(String state) {
        for (Account a : accounts.values()) {
            if (a.state.equals(state)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account byRefreshToken(String token) {
        for (Account a : accounts.values()) {
            if (a.refreshToken.equals(token)) {
                return a;
            }
        }
        return null;
    }

    public static String ok(Object result) {
        return answer(100, "ok", result);
    }

    public static String fail(int code, String message) {
        return answer(code, message, null);
    }

    public static String answer(int code, String message, Object result) {
        try {
            JSONObject o = new JSONObject().put("code", String.valueOf(code)).put("message", message);
            if (result != null) {
                o.put("result", result);
            }
            return o.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange ex) {
        try {
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.contains("x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String path = ex.getRequestURI().getPath();
            log.add(path + "?" + params);
            Route route = routes.get(path);
            int slash = path.lastIndexOf('/');
            if (route == null && slash > 0 && routes.containsKey(path.substring(0, slash))) {
                route = routes.get(path.substring(0, slash));
                params.put("state", path.substring(slash + 1));
            }
            if (route == null) {
                send(ex, 404, "text/plain", "no route".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object out = route.answer(new Request(path, params, body));
            if (out instanceof RenderedImage) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write((RenderedImage) out, "png", png);
                send(ex, 200, "image/png", png.toByteArray());
            } else if (out instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) out);
            } else {
                String text = String.valueOf(out);
                String contentType = text.startsWith("<") ? "text/html; charset=utf-8"
                        : "application/json; charset=utf-8";
                send(ex, 200, contentType, text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the client has gone
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().add("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) throws Exception {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }
}
