package cn.m4399.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * STAND-IN, not the real platform: the user center's routes (see PlatformServer): the index's
 * recommend data, the Youbi balance, messages (the unread check, and the message center page that
 * lists them and marks them read), the problems and feedback page (its "tab"), click events, the
 * VIP alert switch, perfecting an account's information, and coupons (list, lock for an order,
 * unlock or spend after it).
 * Everything is answered from {@code server.state}; requests for an account carry its "state".
 *
 * State keys (tests may change them): {@link #VIDEOS}, {@link #GAMES} (JSONArray of
 * {name, url, pic} / {name, url, icon}), {@link #REASON} (String), {@link #LINKS} (JSONObject of
 * the index's link URLs), {@link #EVENTS} (JSONArray of {event, uid}), "center.messages.UID"
 * (JSONArray of {id, title, content, url, time, unread}), "center.coupons.UID" (JSONArray of
 * {game_key, game_name, coupon_id, coupon_amount, coupon_took, coupon_expired (seconds),
 * coupon_limit, coupon_locked, pay_mark}), "center.stop_pop.UID" (Integer).
 */
public final class UserCenterApi {

    private static final String VIDEOS = "center.videos";
    private static final String GAMES = "center.games";
    private static final String REASON = "center.recommend_reason";
    private static final String LINKS = "center.links";
    public static final String EVENTS = "center.events";
    static final String MESSAGES = "center.messages.";
    static final String COUPONS = "center.coupons.";
    static final String STOP_POP = "center.stop_pop.";
    /** The pay state (PayResult.RESULT_CODE_SUCCESS) telling /coupon/unlock the order was paid. */
    static final String PAID = "9000";

    private UserCenterApi() {
    }

    /** The account's messages, newest last; tests add to it. */
    public static JSONArray messages(PlatformServer server, PlatformServer.Account a) {
        return array(server, MESSAGES + a.uid);
    }

    /** The account's coupons; tests add to it. */
    public static JSONArray coupons(PlatformServer server, PlatformServer.Account a) {
        return array(server, COUPONS + a.uid);
    }

    /** A coupon as the platform lists it; expires {@code days} days from now (negative: past). */
    public static JSONObject coupon(String id, String gameKey, int amount, int limit, int days)
            throws Exception {
        long now = System.currentTimeMillis() / 1000;
        return new JSONObject().put("coupon_id", id).put("game_key", gameKey)
                .put("game_name", "Game " + gameKey).put("coupon_amount", amount)
                .put("coupon_limit", limit).put("coupon_took", now)
                .put("coupon_expired", now + days * 86400L).put("coupon_locked", false);
    }

    private static synchronized JSONArray array(PlatformServer server, String key) {
        Object value = server.state.get(key);
        if (value == null) {
            value = new JSONArray();
            server.state.put(key, value);
        }
        return (JSONArray) value;
    }

    static void install(final PlatformServer server) throws Exception {
        String base = server.baseUrl();
        JSONArray videos = new JSONArray();
        JSONArray games = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            videos.put(new JSONObject().put("name", "Video " + i)
                    .put("url", base + "center/page?name=video" + i).put("pic", ""));
        }
        for (int i = 1; i <= 5; i++) {
            games.put(new JSONObject().put("name", "Game " + i)
                    .put("url", base + "center/page?name=game" + i).put("icon", ""));
        }
        JSONObject links = new JSONObject();
        for (String name : new String[] {"game_circle", "strategy", "gift", "website",
                "more_videos", "more_games"}) {
            links.put(name + "_url", base + "center/page?name=" + name);
        }
        server.state.put(VIDEOS, videos);
        server.state.put(GAMES, games);
        server.state.put(REASON, "Played by your friends");
        server.state.put(LINKS, links);
        server.state.put(EVENTS, new JSONArray());

        server.route("/center/page", req -> "<html><body><h1>" + req.param("name")
                + "</h1></body></html>");

        server.route("/center/index", req -> {
            if (server.byState(req.param("state")) == null) {
                return PlatformServer.fail(AccountApi.NOT_LOGGED_IN, "not logged in");
            }
            JSONObject result = new JSONObject((JSONObject) server.state.get(LINKS), names(
                    (JSONObject) server.state.get(LINKS)));
            result.put("vedio_list", server.state.get(VIDEOS))
                    .put("recommend_list", server.state.get(GAMES))
                    .put("recommend_reason", server.state.get(REASON));
            return PlatformServer.ok(result);
        });

        server.route("/center/balance", req -> {
            PlatformServer.Account a = server.accounts.get(req.param("username"));
            if (a == null || !a.uid.equals(req.param("uid"))) {
                return PlatformServer.fail(97, "no such account");
            }
            return PlatformServer.ok(new JSONObject().put("balance",
                    String.format(Locale.US, "%.2f", (double) a.balance)));
        });

        server.route("/center/messages", req -> {
            PlatformServer.Account a = server.byState(req.param("state"));
            if (a == null) {
                return PlatformServer.fail(AccountApi.NOT_LOGGED_IN, "not logged in");
            }
            JSONArray list = messages(server, a);
            StringBuilder items = new StringBuilder();
            for (int i = list.length() - 1; i >= 0; i--) {
                JSONObject m = list.getJSONObject(i);
                items.append("<li class=\"").append(m.optBoolean("unread") ? "unread" : "read")
                        .append("\"><a href=\"").append(AccountApi.html(m.optString("url")))
                        .append("\">").append(AccountApi.html(m.optString("title"))).append("</a><p>")
                        .append(AccountApi.html(m.optString("content"))).append("</p></li>");
                m.put("unread", false);
            }
            return "<html><body><h1>消息中心</h1>" + (items.length() == 0 ? "<p>暂无消息</p>"
                    : "<ul>" + items + "</ul>") + "</body></html>";
        });

        server.route("/center/help", req -> {
            if (server.byState(req.param("state")) == null) {
                return PlatformServer.fail(AccountApi.NOT_LOGGED_IN, "not logged in");
            }
            return "<html><body><h1>" + (req.param("tab").equals("question") ? "问题反馈" : "常见问题")
                    + "</h1></body></html>";
        });

        server.route("/center/message", req -> {
            PlatformServer.Account a = server.byState(req.param("state"));
            if (a == null) {
                return PlatformServer.fail(AccountApi.NOT_LOGGED_IN, "not logged in");
            }
            JSONArray list = messages(server, a);
            int unread = 0;
            for (int i = 0; i < list.length(); i++) {
                unread += list.getJSONObject(i).optBoolean("unread") ? 1 : 0;
            }
            JSONObject result = new JSONObject().put("unread", unread);
            if (list.length() > 0) {
                result.put("newest", list.get(list.length() - 1));
            }
            return PlatformServer.ok(result);
        });

        server.route("/stat/event", req -> {
            int event = Integer.parseInt(req.param("event"));
            PlatformServer.Account a = server.byState(req.param("state"));
            JSONObject record = new JSONObject().put("event", event)
                    .put("uid", a == null ? "" : a.uid);
            ((JSONArray) server.state.get(EVENTS)).put(record);
            return PlatformServer.ok(record);
        });

        server.route("/center/vip_stop_pop", req -> {
            PlatformServer.Account a = server.byState(req.param("state"));
            if (a == null) {
                return PlatformServer.fail(AccountApi.NOT_LOGGED_IN, "not logged in");
            }
            server.state.put(STOP_POP + a.uid, 1);
            return PlatformServer.ok(new JSONObject().put("stop_pop", 1));
        });

        server.route("/user/perfect_info", req -> {
            PlatformServer.Account a = server.byState(req.param("state"));
            if (a == null) {
                return PlatformServer.fail(AccountApi.NOT_LOGGED_IN, "not logged in");
            }
            if (req.param("realname").trim().isEmpty()
                    || !req.param("id_number").matches("\\d{17}[0-9Xx]")) {
                return PlatformServer.fail(102, "invalid real name or ID number");
            }
            a.idChecked = true;
            return PlatformServer.ok(new JSONObject().put("id_checked", true));
        });

        server.route("/coupon/list", req -> {
            PlatformServer.Account a = server.byState(req.param("state"));
            if (a == null) {
                return PlatformServer.fail(AccountApi.NOT_LOGGED_IN, "not logged in");
            }
            JSONArray list = coupons(server, a);
            JSONObject result = new JSONObject().put("coupon_url", base + "center/page?name=coupon_help")
                    .put("coupon_list", list);
            return list.length() == 0 ? PlatformServer.answer(101, "no coupon", result)
                    : PlatformServer.ok(result);
        });

        server.route("/coupon/use", req -> {
            PlatformServer.Account a = server.byState(req.param("state"));
            if (a == null) {
                return PlatformServer.fail(AccountApi.NOT_LOGGED_IN, "not logged in");
            }
            if (!md5(req.param("state") + req.param("pay_mark") + req.param("pay_money")
                    + req.param("coupon_id") + req.param("coupon_payoff")).equals(req.param("sign"))) {
                return PlatformServer.fail(103, "bad sign");
            }
            JSONObject c = find(coupons(server, a), req.param("coupon_id"));
            if (c == null) {
                return PlatformServer.fail(104, "no such coupon");
            }
            if (c.optBoolean("coupon_locked")) {
                return PlatformServer.fail(105, "coupon in use");
            }
            if (c.getLong("coupon_expired") * 1000 <= System.currentTimeMillis()) {
                return PlatformServer.fail(106, "coupon expired");
            }
            // The limit is on the order's full amount: what is paid plus the coupon's payoff.
            if (!c.getString("game_key").equals(req.param("game_key"))
                    || c.getInt("coupon_amount") != Integer.parseInt(req.param("coupon_payoff"))
                    || Double.parseDouble(req.param("pay_money")) + c.getInt("coupon_amount")
                    < c.getInt("coupon_limit")) {
                return PlatformServer.fail(107, "coupon not usable for this order");
            }
            c.put("coupon_locked", true).put("pay_mark", req.param("pay_mark"));
            return PlatformServer.ok(c);
        });

        server.route("/coupon/unlock", req -> {
            PlatformServer.Account a = server.byState(req.param("state"));
            if (a == null) {
                return PlatformServer.fail(AccountApi.NOT_LOGGED_IN, "not logged in");
            }
            if (!md5(req.param("state") + req.param("pay_state") + req.param("pay_mark")
                    + req.param("pay_money") + req.param("coupon_id")
                    + req.param("coupon_payoff")).equals(req.param("sign"))) {
                return PlatformServer.fail(103, "bad sign");
            }
            JSONArray list = coupons(server, a);
            JSONObject c = find(list, req.param("coupon_id"));
            if (c == null || !req.param("pay_mark").equals(c.optString("pay_mark"))) {
                return PlatformServer.fail(104, "coupon not locked for this order");
            }
            if (PAID.equals(req.param("pay_state"))) {
                for (int i = 0; i < list.length(); i++) {
                    if (list.getJSONObject(i) == c) {
                        list.remove(i);
                        break;
                    }
                }
                return PlatformServer.ok(new JSONObject().put("coupon_id", c.get("coupon_id"))
                        .put("spent", true));
            }
            c.put("coupon_locked", false).remove("pay_mark");
            return PlatformServer.ok(c);
        });
    }

    private static String[] names(JSONObject o) {
        JSONArray names = o.names();
        String[] out = new String[names == null ? 0 : names.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = names.optString(i);
        }
        return out;
    }

    private static JSONObject find(JSONArray list, String id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString("coupon_id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }
}
