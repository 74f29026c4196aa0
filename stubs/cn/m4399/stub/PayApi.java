package cn.m4399.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN, not the real billing: the routes of orders (see PlatformServer). Orders are made from
 * the SDK's parameters and kept in {@code server.state}; every order stays unpaid (state 0) until
 * a test calls {@link #markPaid}. SMS captchas are made here and kept per order instead of being
 * sent to a phone.
 *
 * State keys: "pay.order.ID" (JSONObject, one order: porder, uid, uname, gname, gunion, server,
 * ctype, mark, money, subject, ptime, state, game_key, serial, phone), "pay.captcha.ID" (String,
 * the captcha sent for order ID).
 */
public final class PayApi {

    static final String ORDER_PREFIX = "pay.order.";
    static final String CAPTCHA_PREFIX = "pay.captcha.";
    static final int UNPAID = 0;
    static final int PAID = 1;

    private static final AtomicInteger SEQUENCE = new AtomicInteger(50000);
    private static final Random RANDOM = new Random();

    private PayApi() {
    }

    /** Test call: the order is paid (what a player paying it would do). */
    public static void markPaid(PlatformServer s, String orderId) {
        try {
            ((JSONObject) s.state.get(ORDER_PREFIX + orderId)).put("state", PAID);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void install(final PlatformServer server) {
        server.route("/pay/order", req -> {
            PlatformServer.Account a = server.byState(req.param("state"));
            if (a == null) {
                return PlatformServer.fail(401, "not logged in");
            }
            JSONObject channel = channel(req.param("pay_channel"));
            int money = parse(req.param("money"));
            if (channel == null || money < channel.getInt("min") || money > channel.getInt("max")) {
                return PlatformServer.fail(4001, "bad channel or amount");
            }
            if ("card".equals(channel.getString("pay"))
                    && (req.param("serial").isEmpty() || req.param("password").isEmpty())) {
                return PlatformServer.fail(4001, "card serial and password needed");
            }
            for (JSONObject o : orders(server, a.uid)) {
                if (o.getString("mark").equals(req.param("mark"))) {
                    return PlatformServer.fail(4002, "mark repeated");
                }
            }
            JSONObject game = (JSONObject) server.state.get(UpdateApi.GAME_PREFIX + req.param("game_key"));
            String id = String.valueOf(SEQUENCE.incrementAndGet());
            JSONObject order = new JSONObject().put("porder", id).put("uid", a.uid).put("uname", a.name)
                    .put("gname", game == null ? "" : game.optString("name")).put("gunion", req.param("game_key"))
                    .put("server", a.server).put("ctype", req.param("pay_channel"))
                    .put("mark", req.param("mark")).put("money", String.valueOf(money))
                    .put("subject", req.param("subject")).put("ptime", String.valueOf(System.currentTimeMillis()))
                    .put("state", UNPAID).put("game_key", req.param("game_key"))
                    .put("serial", req.param("serial")).put("phone", req.param("phone"));
            server.state.put(ORDER_PREFIX + id, order);
            JSONObject result = new JSONObject().put("order", id);
            if ("wechat".equals(channel.getString("pay"))) {
                result.put("url", server.baseUrl() + "pay/page?order=" + id);
            }
            return PlatformServer.ok(result);
        });

        // The web pay page: a paid order's page reports the end to the SDK's script interface.
        server.route("/pay/page", req -> {
            JSONObject o = (JSONObject) server.state.get(ORDER_PREFIX + req.param("order"));
            if (o == null) {
                return "<html><body>no such order</body></html>";
            }
            String body = "<p>Order " + o.getString("porder") + ": " + o.getString("money") + "</p>";
            if (o.getInt("state") == PAID) {
                body += "<script>WebPayBridge.onPayFinished(9000, 'paid')</script>";
            }
            return "<html><body>" + body + "</body></html>";
        });

        server.route("/pay/query", req -> {
            JSONObject o = own(server, req);
            return o == null ? PlatformServer.fail(4009, "no such order")
                    : PlatformServer.ok(new JSONObject().put("order", o.getString("porder")).put("state", o.getInt("state")));
        });

        server.route("/pay/sms_captcha", req -> {
            JSONObject o = own(server, req);
            if (o == null) {
                return PlatformServer.fail(4009, "no such order");
            }
            if (!req.param("phone").matches("1\\d{10}")) {
                return PlatformServer.fail(3, "bad phone number");
            }
            String captcha = String.format("%06d", RANDOM.nextInt(1000000));
            server.state.put(CAPTCHA_PREFIX + o.getString("porder"), captcha);
            o.put("phone", req.param("phone"));
            return PlatformServer.ok(new JSONObject().put("order", o.getString("porder")));
        });

        server.route("/pay/sms_submit", req -> {
            JSONObject o = own(server, req);
            if (o == null) {
                return PlatformServer.fail(4009, "no such order");
            }
            Object captcha = server.state.get(CAPTCHA_PREFIX + o.getString("porder"));
            if (captcha == null || !captcha.equals(req.param("captcha"))) {
                return PlatformServer.fail(5, "wrong captcha");
            }
            server.state.remove(CAPTCHA_PREFIX + o.getString("porder"));
            return PlatformServer.ok(new JSONObject().put("order", o.getString("porder")).put("state", o.getInt("state")));
        });

        server.route("/pay/orders", req -> {
            PlatformServer.Account a = server.byState(req.param("state"));
            if (a == null) {
                return PlatformServer.fail(401, "not logged in");
            }
            JSONArray list = new JSONArray();
            for (JSONObject o : orders(server, a.uid)) {
                if (o.getString("game_key").equals(req.param("game_key"))) {
                    list.put(o);
                }
            }
            return PlatformServer.ok(new JSONObject().put("orders", list));
        });
    }

    /** The order named by "order", if it belongs to the account of "state". */
    private static JSONObject own(PlatformServer server, PlatformServer.Request req) throws Exception {
        PlatformServer.Account a = server.byState(req.param("state"));
        JSONObject o = (JSONObject) server.state.get(ORDER_PREFIX + req.param("order"));
        return a == null || o == null || !o.getString("uid").equals(a.uid) ? null : o;
    }

    private static java.util.List<JSONObject> orders(PlatformServer server, String uid) throws Exception {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (Map.Entry<String, Object> e : server.state.entrySet()) {
            if (e.getKey().startsWith(ORDER_PREFIX) && ((JSONObject) e.getValue()).getString("uid").equals(uid)) {
                list.add((JSONObject) e.getValue());
            }
        }
        return list;
    }

    private static JSONObject channel(String id) throws Exception {
        JSONArray channels = PayConfigData.payConfig().getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            if (String.valueOf(channels.getJSONObject(i).getInt("id")).equals(id)) {
                return channels.getJSONObject(i);
            }
        }
        return null;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
