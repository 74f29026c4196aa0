/*
 * Drives the user center end to end under Robolectric against the stub PlatformServer. Each test
 * logs alice in, builds UserCenterActivity, then inspects the fragment on top of the framelayout
 * container, its views found by resource name, and what the server recorded. The helpers build on
 * each other: click idles the main looper so posted work runs, webPage waits for a
 * CustomWebFragment and reads the address its WebView loaded, and back pops the fragment stack so
 * the next step starts from the previous page. Server-side data such as coupons, messages and
 * events is seeded or read through UserCenterApi, and waitFor covers the asynchronous loads.
 */
package cn.m4399.operate.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.control.accountcenter.AccountCenter;
import cn.m4399.operate.control.accountcenter.ComplaintsJSHandler;
import cn.m4399.operate.control.accountcenter.QqServiceHelper;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.fragment.CouponListFragment;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.IndexFragment;
import cn.m4399.operate.ui.fragment.NetworkFragment;
import cn.m4399.operate.ui.fragment.PerfectInfoFragment;
import cn.m4399.operate.ui.fragment.PersonalSettingFragment;
import cn.m4399.recharge.ui.widget.InquiryBar;
import cn.m4399.recharge.utils.common.AppUtils;
import cn.m4399.recharge.utils.common.ResourceFinder;
import cn.m4399.stub.PlatformServer;
import cn.m4399.stub.UserCenterApi;
import cn.m4399.testing.SdkTestBase;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user center: index page, its link rows, settings, messages, coupons, network error page. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends SdkTestBase {

    /**
     * Alice's stub account, created again before each test; tests change its fields before
     * loginAndOpen so the server answers with those values.
     */
    private PlatformServer.Account account;
    /**
     * The activity under test; a test that opens a second center reassigns it, and the helpers
     * then work on the new one.
     */
    private UserCenterActivity center;

    @Before
    public void addAccount() {
        account = server.addAccount("alice", "pw");
        // The inquiry bar on the index is expected to show this balance as "120".
        account.balance = 120;
    }

    /**
     * Orientation has to be configured after initSdk but before the activity is built; the tests
     * expect two videos and four games in portrait, against three and five otherwise.
     */
    private void loginAndOpen(boolean portrait) {
        initSdk();
        if (portrait) {
            OperateCenter.getInstance().setConfig(new OperateCenterConfig.Builder(
                    RuntimeEnvironment.getApplication())
                    .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).build());
        }
        login("alice", "pw");
        center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
    }

    private <T extends View> T view(String id) {
        // Views are found by resource name through ResourceFinder, and the result is cast to
        // whatever T the caller assigns it to.
        return center.findViewById(ResourceFinder.getId(id));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String str(String name) {
        return ResourceFinder.getString(name);
    }

    private void click(String id) {
        view(id).performClick();
        // Running the main looper after the click lets posted fragment transactions and callbacks
        // finish before the caller checks top() or the views.
        ShadowLooper.idleMainLooper();
    }

    private Fragment top() {
        // The fragment now shown in the container, which is the page a test has navigated to.
        return center.getSupportFragmentManager().findFragmentById(ResourceFinder.getId("framelayout"));
    }

    /** Waits for a web page on top and gives the address it loaded. */
    private String webPage() {
        // The web fragment is added asynchronously, so this waits for it before reading the
        // address its WebView last loaded.
        waitFor(() -> top() instanceof CustomWebFragment);
        WebView web = top().getView().findViewById(ResourceFinder.getId("custom_web_view"));
        return shadowOf(web).getLastLoadedUrl();
    }

    private void back() {
        // Pops synchronously, so the previous page's views can be found by the very next click.
        center.getSupportFragmentManager().popBackStackImmediate();
    }

    private AdapterView<?> loadedGrid(String id) {
        AdapterView<?> grid = view(id);
        // Grids fill only after the index data arrives, so callers wait for at least one item
        // before counting.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        return grid;
    }

    @Test
    public void portraitIndexFillsHeaderBalanceAndAtMostTwoVideosFourGames() {
        loginAndOpen(true);
        // In portrait the index caps the grids, which the test expects to show two videos and four
        // games.
        assertEquals(2, loadedGrid("index_vedio_gv").getCount());
        assertEquals(4, loadedGrid("index_game_gv").getCount());
        assertEquals("Played by your friends", text("index_recommend_reason_tv"));
        assertEquals("alice", text("index_user_name"));
        // The account's picture, rounded by the header (the default one would be shown as it is).
        ImageView avatar = view("index_user_avater");
        // The picture counts as loaded only when it is a RoundedDrawable, which shows the image
        // loader ran it through the rounded displayer.
        waitFor(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        InquiryBar bar = view("inquiry_bar");
        // The balance text is the bar's second child; it is polled because the balance arrives
        // after the page is built.
        waitFor(() -> "120".equals(((TextView) bar.getChildAt(1)).getText().toString()));
    }

    @Test
    public void everyLinkRowReachesItsPage() throws Exception {
        loginAndOpen(false);
        AdapterView<?> videos = loadedGrid("index_vedio_gv");
        AdapterView<?> games = loadedGrid("index_game_gv");
        // Without the portrait setting the same server data gives three videos and five games.
        assertEquals(3, videos.getCount());
        assertEquals(5, games.getCount());
        // Each pair holds a link row's id and the heading that the stub page for that row carries;
        // the last two headings are matched exactly as served.
        String[][] rows = {{"index_gift", "gift"}, {"index_site", "website"},
                {"index_more_vedio", "more_videos"}, {"index_more_game", "more_games"},
                {"index_game_circle", "game_circle"}, {"index_strategy", "strategy"},
                {"index_problems", "常见问题"}, {"index_feedback", "问题反馈"}};
        for (String[] row : rows) {
            click(row[0]);
            // Fetching the loaded address and checking its heading proves that each row reaches
            // its own page, not merely some web page.
            assertTrue(row[0], http(webPage(), null).contains("<h1>" + row[1] + "</h1>"));
            back();
        }
        click("index_coupon");
        assertTrue(top() instanceof CouponListFragment);
        back();
        click("index_head_avater_view");
        assertTrue(top() instanceof PersonalSettingFragment);
        back();
        // Positions are 0-based while the stub names are 1-based, so position 1 is the game named
        // game2 and position 0 below is video1.
        games.performItemClick(null, 1, 1);
        assertTrue(webPage().contains("name=game2"));
        back();
        videos.performItemClick(null, 0, 0);
        // A video opens a separate CustomWebActivity carrying its address in the custom.web.url
        // extra, instead of a fragment.
        Intent video = shadowOf(center).getNextStartedActivity();
        assertTrue(video.getStringExtra("custom.web.url").contains("name=video1"));
        CustomWebActivity page = Robolectric.buildActivity(CustomWebActivity.class, video).setup().get();
        WebView pageWeb = page.findViewById(ResourceFinder.getId("custom_web_view"));
        assertEquals(video.getStringExtra("custom.web.url"), shadowOf(pageWeb).getLastLoadedUrl());
        ((ComplaintsJSHandler) shadowOf(pageWeb).getJavascriptInterface("CommitComplaintsSuccess"))
                .onCommitSuccess();
        // After the handler registered as CommitComplaintsSuccess is called, idling lets the page
        // finish itself.
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());

        JSONArray events = (JSONArray) server.state.get(UserCenterApi.EVENTS);
        // Twelve events are expected: eight link rows, coupons, the avatar, one game and one
        // video, each reporting its own code, as the twelve distinct values below show.
        waitFor(() -> events.length() == 12);
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < events.length(); i++) {
            // Every reported event carries the logged-in account's uid.
            assertEquals(account.uid, events.getJSONObject(i).getString("uid"));
            seen.add(events.getJSONObject(i).getInt("event"));
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(10, 11, 18, 21, 13, 14, 15, 16, 12,
                6, 19, 17)), seen);
    }

    @Test
    public void vipQqRowOpensQqAfterItsDelayAndCloseAlertStopsThePop() throws Exception {
        // A VIP state of 1 with a QQ number makes the index show the QQ row and its arrow.
        account.vipState = 1;
        account.qq = "10001";
        loginAndOpen(false);
        assertEquals(View.VISIBLE, view("index_client_qq").getVisibility());
        assertEquals(View.VISIBLE, view("index_vip_arrow").getVisibility());
        PackageInfo qq = new PackageInfo();
        qq.packageName = AppUtils.QQ_PACKAGE;
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = AppUtils.QQ_PACKAGE;
        // Registering this package makes the QQ app appear installed, so the row can start it.
        shadowOf(center.getPackageManager()).installPackage(qq);
        click("index_client_qq");
        assertEquals(View.GONE, view("index_vip_arrow").getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The chat is started only after a delay; advancing two seconds passes it, and the started
        // intent carries 10001 as its uin.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001",
                shadowOf(center).getNextStartedActivity().getDataString());

        boolean[] closed = new boolean[1];
        // The one-element array lets the callback record success so that waitFor can read it.
        new QqServiceHelper().submitCloseAlert((success, message) -> closed[0] = success);
        waitFor(() -> closed[0]);
        // The stub server stores 1 under a key that includes the uid, recording that the pop was
        // stopped for this account.
        assertEquals(1, server.state.get("center.stop_pop." + account.uid));
    }

    @Test
    public void unreadMessageShowsTheDotUntilMessagesOpen() throws Exception {
        // The message is put into the server's list before login, so the index loads it as unread.
        JSONArray messages = UserCenterApi.messages(server, account);
        messages.put(new JSONObject().put("id", "1").put("title", "hi").put("unread", true));
        loginAndOpen(false);
        View dot = view("index_msg_dot");
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        click("index_msg_view");
        // Opening the message list hides the dot at once, before any refresh.
        assertEquals(View.GONE, dot.getVisibility());
        assertTrue(http(webPage(), null).contains(">hi</a>"));
        back();
        ((IndexFragment) top()).refreshUserInfo();
        // The refresh after viewing sets the dot to INVISIBLE, a different state from the GONE set
        // by the click.
        waitFor(() -> dot.getVisibility() == View.INVISIBLE);

        // A message's own page: the user center opened on FRG_TYPE 2 with its MSG_URL.
        Intent open = new Intent(game, UserCenterActivity.class).putExtra("FRG_TYPE", 2)
                .putExtra("MSG_URL", server.baseUrl() + "center/page?name=message1");
        // FRG_TYPE 2 together with a MSG_URL makes the center open straight on that web page.
        center = Robolectric.buildActivity(UserCenterActivity.class, open).setup().get();
        assertTrue(webPage().endsWith("name=message1"));
    }

    @Test
    public void settingsChangePasswordBindPhonePerfectInfoAndLogout() {
        loginAndOpen(false);
        click("index_head_avater_view");
        // A new account shows the unbound phone and unchecked ID texts.
        assertEquals(str("m4399_ope_usercenter_phone_unbound"), text("setting_phone"));
        assertEquals(str("m4399_ope_usercenter_id_unchecked"), text("setting_id_state"));
        click("setting_change_pwd");
        // Both pages end with the account's state value as the last path segment.
        assertTrue(webPage().endsWith("user/change_password/" + account.state));
        back();
        click("setting_bind_phone");
        assertTrue(webPage().endsWith("user/bind_phone/" + account.state));
        back();

        click("setting_perfect_info");
        assertTrue(top() instanceof PerfectInfoFragment);
        ((EditText) view("perfect_info_name")).setText("Li Lei");
        ((EditText) view("perfect_info_id")).setText("110105194912");
        // The server rejects the shorter ID with a toast and the page stays open; the full-length
        // ID below is accepted and returns to the settings page with the checked state shown.
        click("perfect_info_submit");
        waitFor(() -> "invalid real name or ID number".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) view("perfect_info_id")).setText("11010519491231002X");
        click("perfect_info_submit");
        waitFor(() -> top() instanceof PersonalSettingFragment);
        assertTrue(account.idChecked);
        assertEquals(str("m4399_ope_usercenter_id_checked"), text("setting_id_state"));

        click("setting_logout");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Logout goes through a confirmation dialog; only its positive button finishes the center
        // and ends the login.
        dialog.findViewById(ResourceFinder.getId("dialog_positive")).performClick();
        assertTrue(center.isFinishing());
        assertFalse(AccountCenter.isLogin());
    }

    /**
     * nav_right starts the box's switch activity for a result; this helper answers as the box
     * would, with the uid passed as a long parsed from the stub's string uid.
     */
    private void switchResult(String refreshToken, String uid) {
        click("nav_right");
        Intent request = shadowOf(center).getNextStartedActivityForResult().intent;
        shadowOf(center).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("refresh_token", refreshToken).putExtra("uid", Long.parseLong(uid)));
    }

    @Test
    public void switchAccountTakesTheBoxsLongUidAndSkipsTheSameAccount() throws Exception {
        loginAndOpen(false);
        PlatformServer.Account bob = server.addAccount("bob", "pw");
        // An activity registered for the SWITCH_USER action makes the box appear installed, so
        // nav_right can start it for a result.
        ComponentName box = new ComponentName("com.m4399.gamecenter", "com.m4399.gamecenter.Switch");
        shadowOf(center.getPackageManager()).addActivityIfNotPresent(box);
        shadowOf(center.getPackageManager()).addIntentFilterForActivity(box,
                new IntentFilter("com.m4399.gamecenter.action.SWITCH_USER"));
        switchResult(bob.refreshToken, bob.uid);
        waitFor(() -> "bob".equals(OperateCenter.getInstance().getCurrentAccount().getName()));
        // Counts the refresh calls so far, so the second switch can be shown to add none.
        long refreshes = server.log.stream().filter(s -> s.startsWith("/oauth/refresh")).count();
        // the box names the account already in use: nothing is sent
        switchResult(account.refreshToken, bob.uid);
        // No state change marks the ignored switch, so a fixed wait plus an idle gives any stray
        // request time to reach the log.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(refreshes, server.log.stream().filter(s -> s.startsWith("/oauth/refresh")).count());
    }

    @Test
    public void couponListEmptyFilledAndFailed() throws Exception {
        loginAndOpen(false);
        click("index_coupon");
        // With no coupons, the empty view shows the no-coupon text.
        waitFor(() -> view("coupon_no").getVisibility() == View.VISIBLE);
        assertEquals(str("m4399_ope_coupon_no"), text("coupon_no_tv"));

        // Adding a coupon on the server and pressing update fills the list, shows the scroll view
        // and gives the success toast.
        UserCenterApi.coupons(server, account).put(UserCenterApi.coupon("c1", "40027", 5, 0, 3));
        click("coupon_update");
        AdapterView<?> list = loadedGrid("coupon_lv");
        assertEquals(1, list.getCount());
        assertEquals(View.VISIBLE, view("coupon_scroll").getVisibility());
        assertEquals(str("m4399_ope_coupon_upd_suc"), ShadowToast.getTextOfLatestToast());

        // a second press before the first answer: each coupon still shows once
        UserCenterApi.coupons(server, account).put(UserCenterApi.coupon("c2", "40027", 5, 0, 3));
        // Both answers give a toast, and a count of 2 rather than 3 shows that each load replaced
        // the list instead of adding to it.
        int toasts = ShadowToast.shownToastCount();
        view("coupon_update").performClick();
        view("coupon_update").performClick();
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals(2, list.getCount());

        // Makes the list request fail, so the empty view switches to the network-failure text.
        server.route("/coupon/list", req -> {
            throw new IllegalStateException("down");
        });
        click("coupon_update");
        waitFor(() -> view("coupon_no").getVisibility() == View.VISIBLE);
        assertEquals(str("m4399_ope_coupon_network_failure"), text("coupon_no_tv"));

        // back from the list after its how-to-get page closed keeps the pages that follow working
        click("coupon_more");
        // Only waits for the how-to-get page to appear; its address is not needed.
        webPage();
        back();
        // navigation_left from the list returns to the index, after which the settings pages must
        // still open.
        click("navigation_left");
        assertTrue(top() instanceof IndexFragment);
        click("index_head_avater_view");
        click("setting_perfect_info");
        assertTrue(top() instanceof PerfectInfoFragment);
    }

    @Test
    public void couponClickChecksUsableThenGameThenExpiry() throws Exception {
        // Four coupons in order: usable, for another game key, expired, and locked.
        UserCenterApi.coupons(server, account)
                .put(UserCenterApi.coupon("usable", "40027", 5, 0, 3))
                .put(UserCenterApi.coupon("other", "99999", 5, 0, -1))
                .put(UserCenterApi.coupon("expired", "40027", 5, 0, -1))
                .put(UserCenterApi.coupon("locked", "40027", 5, 0, 3).put("coupon_locked", true));
        loginAndOpen(false);
        click("index_coupon");
        AdapterView<?> list = loadedGrid("coupon_lv");
        String[] expected = {"m4399_ope_coupon_normal", "m4399_ope_coupon_game_diff",
                "m4399_ope_coupon_overdue"};
        // The "other" coupon is both for another game and past its expiry, yet it gets the game
        // message, so the game is checked before expiry.
        for (int i = 0; i < expected.length; i++) {
            list.performItemClick(null, i, i);
            assertEquals(str(expected[i]), ShadowToast.getTextOfLatestToast());
        }
        int shown = ShadowToast.shownToastCount();
        // Clicking the locked coupon shows no toast at all.
        list.performItemClick(null, 3, 3);
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void noNetworkShowsTheErrorPageAndRetryLoadsTheIndex() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the active network so it can be restored for the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        initSdk();
        login("alice", "pw");
        // The network is removed after login but before the center is built, so the center opens
        // on NetworkFragment.
        shadowOf(cm).setActiveNetworkInfo(null);
        center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        waitFor(() -> top() instanceof NetworkFragment);
        assertEquals(str("m4399_ope_network_error_no_network"), text("network_error_text"));

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, retry replaces the error page with the index, which loads the
        // landscape count of five games.
        click("network_retry");
        assertTrue(top() instanceof IndexFragment);
        assertEquals(5, loadedGrid("index_game_gv").getCount());
    }
}
