package cn.m4399.stub;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * STAND-IN, not the real platform: the activation routes of the stand-in server (see
 * PlatformServer). The code page hands the account of its state a code of the game (kept in
 * server.state under "activation.codes.<gamekey>"); activation takes a code of the game once and
 * activates the account of the posted state. The VIP page tells the account of its state whether
 * it is VIP, and its service QQ number. An unknown state answers code 98 on the pages, and 401 on
 * activation.
 */
final class ActivationApi {

    private ActivationApi() {
    }

    static void install(final PlatformServer server) {
        server.route("/activation/code_page", req -> {
            PlatformServer.Account account = server.byState(req.param("state"));
            if (account == null) {
                return PlatformServer.fail(AccountApi.NOT_LOGGED_IN, "not logged in");
            }
            String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
            codes(server, req.param("gamekey")).add(code);
            return "<html><body><p>" + AccountApi.html(account.nick) + " 的激活码: <span id=\"code\">"
                    + code + "</span></p>"
                    + "<button onclick=\"native_activation_code_callback.onRequestFinished('"
                    + code + "')\">复制并使用</button></body></html>";
        });

        server.route("/activation/activate", req -> {
            PlatformServer.Account account = server.byState(req.param("state"));
            if (account == null) {
                return PlatformServer.fail(401, "登录已失效，请重新登录");
            }
            String code = req.param("code").trim();
            if (code.isEmpty()) {
                return PlatformServer.fail(201, "请输入激活码");
            }
            if (!codes(server, req.param("gamekey")).remove(code)) {
                return PlatformServer.fail(202, "激活码无效或已被使用");
            }
            account.activated = true;
            return PlatformServer.answer(100, "激活成功",
                    new JSONObject().put("uid", account.uid).put("activated", true));
        });

        server.route("/activation/vip_page", req -> {
            PlatformServer.Account account = server.byState(req.param("state"));
            if (account == null) {
                return PlatformServer.fail(AccountApi.NOT_LOGGED_IN, "not logged in");
            }
            String name = AccountApi.html(account.nick);
            if (account.vipState == 0) {
                return "<html><body><h3>VIP</h3><p>" + name + "，您还不是VIP用户。</p></body></html>";
            }
            String qq = account.qq.isEmpty() ? "暂无专属QQ客服" : "专属QQ客服: " + account.qq;
            return "<html><body><h3>VIP</h3><p>" + name + "，您已是VIP用户，可享专属客服。</p><p>"
                    + AccountApi.html(qq) + "</p></body></html>";
        });
    }

    @SuppressWarnings("unchecked")
    private static Set<String> codes(PlatformServer server, String gameKey) {
        return (Set<String>) server.state.computeIfAbsent("activation.codes." + gameKey,
                k -> Collections.synchronizedSet(new HashSet<String>()));
    }
}
