package cn.m4399.stub;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN, not the real platform: the account routes (see PlatformServer). Sign-in is a plain
 * HTML form: {@code /oauth/login} shows it and checks the posted user name and password against
 * {@code server.accounts}; on success the account gets fresh tokens and the answer is a page that
 * goes on (meta refresh) to the redirect address with a one-time code. {@code /oauth/callback}
 * answers that code with a page whose body is the platform's JSON answer with the account.
 * Other routes find the account by its login "state"; an unknown state answers code 98.
 * {@code /user/avatar} serves an account's picture (a small square of one colour) by its uid, and
 * {@code /center/link} hands the user center its pages' links, each carrying the state in its path.
 *
 * State keys: "account.code.CODE" (user name waiting for its callback).
 */
final class AccountApi {

    static final String CODE_PREFIX = "account.code.";
    static final int NOT_LOGGED_IN = 98;
    /** The page of each link type the user center asks {@code /center/link} for. */
    private static final Map<String, String> LINKS = new HashMap<>();

    static {
        LINKS.put("bind_phone", "user/bind_phone");
        LINKS.put("change_pwd", "user/change_password");
        LINKS.put("complaint_list", "center/messages");
        LINKS.put("complaint_add", "center/help");
    }

    private AccountApi() {
    }

    /** The platform's account object. */
    static JSONObject accountJson(PlatformServer.Account a) throws Exception {
        return new JSONObject()
                .put("uid", a.uid)
                .put("suid", a.suid)
                .put("username", a.name)
                .put("nick", a.nick)
                .put("state", a.state)
                .put("access_token", a.accessToken)
                .put("activated", a.activated)
                .put("bind_phone", a.phoneBound)
                .put("phone", a.phone)
                .put("id_checked", a.idChecked)
                .put("vip_state", a.vipState)
                .put("client_qq", a.qq)
                .put("avatar", a.avatar)
                .put("account_type", "stand-in");
    }

    /** The account's picture: a small square of one colour, picked from its uid. */
    private static BufferedImage picture(PlatformServer.Account a) {
        int[] pixels = new int[16 * 16];
        Arrays.fill(pixels, a.uid.hashCode() * 0x9E3779B1 & 0xFFFFFF);
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 16, 16, pixels, 0, 16);
        return image;
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String loginForm(PlatformServer.Request req, String error) {
        StringBuilder form = new StringBuilder();
        if (error != null) {
            form.append("<p class=\"error\">").append(html(error)).append("</p>");
        }
        form.append("<form method=\"post\" action=\"/oauth/login\">");
        for (String hidden : new String[] {"game_key", "device", "redirect_uri"}) {
            form.append("<input type=\"hidden\" name=\"").append(hidden).append("\" value=\"")
                    .append(html(req.param(hidden))).append("\"/>");
        }
        form.append("<input name=\"username\"/><input name=\"password\" type=\"password\"/>")
                .append("<input type=\"submit\" value=\"login\"/></form>");
        return page("login", form.toString());
    }

    /** Goes on to the URL, as a browser follows a meta refresh. */
    private static String forward(String url) {
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + html(url)
                + "\"/></head><body><a href=\"" + html(url) + "\">continue</a></body></html>";
    }

    static void install(final PlatformServer server) {
        final String base = server.baseUrl();

        server.route("/oauth/login", req -> {
            if (req.param("username").isEmpty()) {
                return loginForm(req, null);
            }
            PlatformServer.Account a = server.accounts.get(req.param("username"));
            if (a == null || !a.password.equals(req.param("password"))) {
                return loginForm(req, "wrong user name or password");
            }
            server.newTokens(a);
            String code = "c" + a.accessToken;
            server.state.put(CODE_PREFIX + code, a.name);
            return forward(req.param("redirect_uri") + "?code=" + enc(code));
        });

        server.route("/oauth/callback", req -> {
            Object name = server.state.remove(CODE_PREFIX + req.param("code"));
            PlatformServer.Account a = name == null ? null : server.accounts.get(name);
            String answer = a == null ? PlatformServer.fail(NOT_LOGGED_IN, "invalid code")
                    : PlatformServer.ok(accountJson(a));
            return page("callback", answer);
        });

        server.route("/oauth/refresh", req -> {
            PlatformServer.Account a = server.byRefreshToken(req.param("refresh_token"));
            if (a == null) {
                return PlatformServer.fail(NOT_LOGGED_IN, "invalid refresh token");
            }
            server.newTokens(a);
            return PlatformServer.ok(accountJson(a));
        });

        server.route("/user/info", req -> {
            PlatformServer.Account a = server.byState(req.param("state"));
            return a == null ? PlatformServer.fail(NOT_LOGGED_IN, "not logged in")
                    : PlatformServer.ok(accountJson(a));
        });

        server.route("/user/server", req -> {
            PlatformServer.Account a = server.byState(req.param("state"));
            if (a == null) {
                return PlatformServer.fail(NOT_LOGGED_IN, "not logged in");
            }
            a.server = req.param("server");
            return PlatformServer.ok(new JSONObject().put("server", a.server));
        });

        server.route("/user/bind_phone", req -> {
            PlatformServer.Account a = server.byState(req.param("state"));
            if (a == null) {
                return PlatformServer.fail(NOT_LOGGED_IN, "not logged in");
            }
            if (!req.param("phone").isEmpty()) {
                a.phone = req.param("phone");
                a.phoneBound = 1;
                return forward(base + "user/bind_phone?state=" + enc(a.state) + "&result=success");
            }
            if (req.param("result").equals("success")) {
                return page("bind phone", "<p>bound: " + html(a.phone) + "</p>");
            }
            return page("bind phone", "<form method=\"post\" action=\"/user/bind_phone\">"
                    + "<input type=\"hidden\" name=\"state\" value=\"" + html(a.state) + "\"/>"
                    + "<input name=\"phone\"/><input type=\"submit\" value=\"bind\"/></form>");
        });

        server.route("/user/change_password", req -> {
            PlatformServer.Account a = server.byState(req.param("state"));
            if (a == null) {
                return PlatformServer.fail(NOT_LOGGED_IN, "not logged in");
            }
            if (!req.param("password").isEmpty()) {
                a.password = req.param("password");
                return forward(base + "user/change_password?state=" + enc(a.state)
                        + "&result=success");
            }
            if (req.param("result").equals("success")) {
                return page("change password", "<p>changed</p>");
            }
            return page("change password", "<form method=\"post\" action=\"/user/change_password\">"
                    + "<input type=\"hidden\" name=\"state\" value=\"" + html(a.state) + "\"/>"
                    + "<input name=\"password\" type=\"password\"/>"
                    + "<input type=\"submit\" value=\"change\"/></form>");
        });

        server.route("/user/bind_phone_state", req -> {
            PlatformServer.Account a = server.byState(req.param("state"));
            return a == null ? PlatformServer.fail(NOT_LOGGED_IN, "not logged in")
                    : PlatformServer.ok(new JSONObject().put("bind_phone", a.phoneBound)
                            .put("phone", a.phone));
        });

        server.route("/user/avatar", req -> {
            for (PlatformServer.Account a : server.accounts.values()) {
                if (a.uid.equals(req.param("uid"))) {
                    return picture(a);
                }
            }
            return PlatformServer.fail(97, "no such account");
        });

        server.route("/center/link", req -> {
            PlatformServer.Account a = server.byState(req.param("state"));
            if (a == null) {
                return PlatformServer.fail(NOT_LOGGED_IN, "not logged in");
            }
            String path = LINKS.get(req.param("type"));
            return path == null ? PlatformServer.fail(99, "no such link")
                    : PlatformServer.ok(base + path + "/" + enc(a.state));
        });

        server.route("/center/gamebox", req -> page("game box", "<h1>game box</h1>"));
    }
}
