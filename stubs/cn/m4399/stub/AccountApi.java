package cn.m4399.stub;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * STAND-IN, not the real platform: the account routes (see PlatformServer). Sign-in is a plain
 * HTML form: {@code /oauth/login} shows it and checks the posted user name and password against
 * {@code server.accounts}; on success the account gets fresh tokens and the answer is a page that
 * goes on (meta refresh) to the redirect address with a one-time code. {@code /oauth/callback}
 * answers that code with a page whose body is the platform's JSON answer with the account.
 * Other routes find the account by its login "state"; an unknown state answers code 98.
 *
 * State keys: "account.code.CODE" (user name waiting for its callback).
 */
final class AccountApi {

    static final String CODE_PREFIX = "account.code.";
    static final int NOT_LOGGED_IN = 98;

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
                .put("client_qq", "")
                .put("account_type", "stand-in");
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String html(String s) {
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

        server.route("/center/link", req -> {
            String type = req.param("type");
            String state = enc(req.param("state"));
            if (type.equals("bind_phone")) {
                return PlatformServer.ok(base + "user/bind_phone?state=" + state);
            }
            if (type.equals("change_pwd")) {
                return PlatformServer.ok(base + "user/change_password?state=" + state);
            }
            return PlatformServer.ok(base + "center/page?name=" + enc(type) + "&state=" + state);
        });

        server.route("/center/gamebox", req -> page("game box", "<h1>game box</h1>"));
    }
}
