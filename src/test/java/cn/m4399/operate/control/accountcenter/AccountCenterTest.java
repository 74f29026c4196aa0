/*
 * Robolectric tests of the account flows: web login, the activation redirect, refusals before init
 * and without channel config, an empty login callback, game-box OAuth result codes, switching and
 * logout, removing cached accounts, reporting the server, the quit dialog, forum routing, phone
 * binding and the bind-state check. got holds the last login listener call as ok, code and user,
 * and other callbacks reuse its slots; tests that wait on a slot reset it first.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.PagerView;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.activity.LoginActivity;
import cn.m4399.recharge.utils.common.ResourceFinder;
import cn.m4399.stub.PlatformServer;
import cn.m4399.testing.SdkTestBase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest extends SdkTestBase {

    private final Object[] got = new Object[3];
    private final OperateCenter.OnLoginFinishedListener loginListener = (ok, code, user) -> {
        got[0] = ok;
        got[1] = code;
        got[2] = user;
    };

    @Test
    public void webLoginSetsAccountStateAndCache() {
        OperateCenter center = initSdk();
        server.addAccount("alice", "pw");
        User user = login("alice", "pw");
        assertEquals("alice", user.getName());
        // The user's state must be the one the server holds for the account.
        assertEquals(server.accounts.get("alice").state, user.getState());
        assertTrue(center.isLogin());
        assertEquals("alice", center.getCurrentAccount().getName());
        assertArrayEquals(new String[] {"alice"}, center.getCacheAccounts());
    }

    @Test
    public void unactivatedAccountGetsTheActivationPage() {
        initSdk();
        server.addAccount("carl", "pw").activated = false;
        login("carl", "pw");
        // An unactivated account makes login open CommonActivity on the activation fragment.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PagerView.TYPE_ACTIVATION, next.getIntExtra("fragment_type", -1));
    }

    @Test
    public void loginRefusedBeforeInitAndBeforeChannelConfig() {
        // Before init, login answers at once with -153 and no user, so the asserts need no wait.
        OperateCenter.getInstance().login(game, loginListener);
        assertEquals(-153, got[1]);
        assertNull(got[2]);
        // With channel config failing, init reports false and login answers 21 without starting
        // any activity.
        server.route("/sdk/channel_config", req -> PlatformServer.fail(500, "down"));
        OperateCenter center = initSdk();
        assertEquals(false, initResult[0]);
        center.login(game, loginListener);
        assertEquals(21, got[1]);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void emptyCallbackResultFailsTheLoginPage() {
        initSdk().login(game, loginListener);
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(ResourceFinder.getId("custom_web_view"));
        ((LoginUrlHandler) shadowOf(web).getJavascriptInterface("LoginNativeInterface"))
                .parseLoginResponse("");
        waitFor(page::isFinishing);
        assertEquals(ResourceFinder.getString("m4399_ope_login_failed"),
                ShadowToast.getTextOfLatestToast());
        assertNull(got[0]);
        assertFalse(AccountCenter.isLogin());
    }

    @Test
    public void gameBoxOauthResults() throws Exception {
        ((JSONObject) server.state.get("init.game.40027")).getJSONObject("channel")
                .put("gamebox_oauth", true);
        // Registers an activity for the OAUTH action with the DEFAULT category, which an implicit
        // start needs to resolve, so login takes the game-box path.
        ShadowPackageManager pm = shadowOf(game.getPackageManager());
        ComponentName box = new ComponentName("com.m4399.gamecenter", "com.m4399.gamecenter.OAuth");
        pm.addActivityIfNotPresent(box);
        IntentFilter filter = new IntentFilter("com.m4399.gamecenter.action.OAUTH");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(box, filter);
        initSdk();
        PlatformServer.Account bob = server.addAccount("bob", "pw");
        // Result codes seen here: 16 for a valid refresh token, 17 for a stale token or an
        // unreachable server, 18 when the box is cancelled.
        assertEquals(16, gameBoxLogin(Activity.RESULT_OK, bob.refreshToken));
        assertEquals("bob", ((User) got[2]).getName());
        // the box hands the uid as a long; the refresh request still carries it
        assertTrue(server.log.stream().anyMatch(s -> s.startsWith("/oauth/refresh")
                && s.contains("\"uid\":\"1\"")));
        assertEquals(17, gameBoxLogin(Activity.RESULT_OK, "stale"));
        assertEquals(18, gameBoxLogin(Activity.RESULT_CANCELED, null));
        // Once the server stops, even a valid token ends in 17, since the refresh request cannot
        // succeed.
        server.stop();
        assertEquals(17, gameBoxLogin(Activity.RESULT_OK, bob.refreshToken));
    }

    private int gameBoxLogin(int resultCode, String refreshToken) {
        // Cleared so waitFor sees this attempt's code and not the previous one.
        got[1] = null;
        OperateCenter.getInstance().login(game, loginListener);
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        Intent oauth = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("com.m4399.gamecenter", oauth.getPackage());
        Intent data = new Intent().putExtra("refresh_token", refreshToken).putExtra("uid", 1L);
        shadowOf(page).receiveResult(oauth, resultCode, data);
        waitFor(() -> got[1] != null);
        assertTrue(page.isFinishing());
        return (Integer) got[1];
    }

    @Test
    public void switchAccountLogsOutAndLogoutEndsSwitching() {
        OperateCenter center = initSdk();
        server.addAccount("alice", "pw");
        server.addAccount("bob", "pw");
        login("alice", "pw");
        center.switchAccount(game, loginListener);
        // Switching logs out at once: not logged in and an empty current name, before the new
        // login.
        assertFalse(center.isLogin());
        assertEquals("", center.getCurrentAccount().getName());
        assertEquals("bob", login("bob", "pw").getName());
        center.logout();
        // After logout, login reports logged in as soon as it returns, and the cache lists the
        // most recent account first.
        center.login(game, loginListener);
        assertTrue(center.isLogin());
        assertArrayEquals(new String[] {"bob", "alice"}, center.getCacheAccounts());
    }

    @Test
    public void removeCacheAccount() {
        OperateCenter center = initSdk();
        server.addAccount("alice", "pw");
        server.addAccount("bob", "pw");
        login("alice", "pw");
        login("bob", "pw");
        // The first removal returns true; a second one for the same name finds nothing and returns
        // false.
        assertTrue(center.removeCacheAccount("alice"));
        assertFalse(center.removeCacheAccount("alice"));
        assertArrayEquals(new String[] {"bob"}, center.getCacheAccounts());
    }

    @Test
    public void setServerReachesThePlatform() {
        OperateCenter center = initSdk();
        server.addAccount("alice", "pw");
        login("alice", "pw");
        center.setServer("S1");
        // The server is reported asynchronously, so the test polls the account's server field.
        waitFor(() -> "S1".equals(server.accounts.get("alice").server));
    }

    @Test
    public void quitDialogConfirmAndCancel() {
        OperateCenter center = initSdk();
        // Same flow twice: the positive button must report true, the negative false, and both
        // dismiss the dialog.
        for (String button : new String[] {"dialog_positive", "dialog_negative"}) {
            center.shouldQuitGame(game, canQuit -> got[0] = canQuit);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(ResourceFinder.getId(button)).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(button.equals("dialog_positive"), got[0]);
        }
    }

    @Test
    public void gameForumPromptsForTheBoxOrOpensIt() {
        OperateCenter center = initSdk();
        center.showGameForum(game);
        // With no forum activity registered, the prompt's confirm opens CustomWebActivity on
        // ApiUrls.gameBoxUrl.
        ShadowDialog.getLatestDialog().findViewById(ResourceFinder.getId("prompt_confirm"))
                .performClick();
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(CustomWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ApiUrls.gameBoxUrl, web.getStringExtra("custom.web.url"));

        String action = "com.m4399.gamecenter.action.FORUMS_DETAILS";
        ComponentName forum = new ComponentName("com.m4399.gamecenter", "com.m4399.gamecenter.Forum");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(forum);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(forum, new IntentFilter(action));
        // Once an activity handles the forum action, showGameForum starts it directly with a
        // forums_id extra.
        center.showGameForum(game);
        Intent box = shadowOf(game).getNextStartedActivity();
        assertEquals(action, box.getAction());
        assertEquals("com.m4399.gamecenter", box.getPackage());
        assertEquals(240027, box.getIntExtra("forums_id", 0));
    }

    @Test
    public void bindPhoneThroughItsPage() throws Exception {
        OperateCenter center = initSdk();
        server.addAccount("alice", "pw");
        login("alice", "pw");
        center.bindPhone(game, (code, message) -> got[1] = code);
        waitFor(() -> game.findViewById(ResourceFinder.getId("custom_web_view")) != null);
        WebView web = game.findViewById(ResourceFinder.getId("custom_web_view"));
        String page = shadowOf(web).getLastLoadedUrl();
        String state = server.accounts.get("alice").state;
        // The bind page is loaded from ApiUrls.bindPhoneUrl, and the account's state is sent with
        // the form.
        assertTrue(page.startsWith(ApiUrls.bindPhoneUrl));
        // the browser's part: post the page's form
        HttpURLConnection post = (HttpURLConnection) new URL(ApiUrls.bindPhoneUrl).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("state=" + state + "&phone=13800000000").getBytes("UTF-8"));
        }
        String answer = new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(answer.contains("result=success"));
        // A finished page whose query carries result=success is what reports PHONE_BOUND to the
        // callback and updates the current account.
        shadowOf(web).getWebViewClient().onPageFinished(web,
                ApiUrls.bindPhoneUrl + "?state=" + state + "&result=success");
        waitFor(() -> got[1] != null);
        assertEquals(AccountCenter.PHONE_BOUND, got[1]);
        assertEquals(AccountCenter.PHONE_BOUND, center.getCurrentAccount().getPhoneBound());
    }

    @Test
    public void checkBindPhoneState() {
        OperateCenter center = initSdk();
        // With a bound phone on the server, the check reports PHONE_BOUND and passes the number as
        // its message.
        server.addAccount("alice", "pw").phone = "13800000000";
        server.accounts.get("alice").phoneBound = 1;
        login("alice", "pw");
        center.checkBindPhoneState((state, message) -> {
            got[0] = state;
            got[1] = message;
        });
        waitFor(() -> got[0] != null);
        assertEquals(AccountCenter.PHONE_BOUND, got[0]);
        assertEquals("13800000000", got[1]);
    }
}
