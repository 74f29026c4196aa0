/*
 * Drives whole payment flows through the SDK under Robolectric. Each test logs a fresh account in,
 * opens the recharge activity on a channel given by number, and works its views by resource name.
 * It then checks two things: the callback the game receives, and the order and coupon entries the
 * platform server keeps in its state map. recharge stores the controller and activity that view,
 * click and finished use later, so it must run first in each flow. finished tears the activity
 * down so its end runs before got is read. Order lookups match keys by prefix, so each test keeps
 * to one order.
 */
package cn.m4399.recharge.control;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import cn.m4399.operate.OperateCenter;
import cn.m4399.recharge.control.payimpl.webpay.GlassPayWebDialog;
import cn.m4399.recharge.core.PhoneCache;
import cn.m4399.recharge.core.record.OrderRecordManager;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.ResourceFinder;
import cn.m4399.stub.PayApi;
import cn.m4399.stub.PlatformServer;
import cn.m4399.stub.UserCenterApi;
import cn.m4399.testing.SdkTestBase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends SdkTestBase {

    /**
     * Holds the game callback's success flag, result code and message, in that order. Each stays
     * null until the callback runs, so a missing result fails an assertEquals rather than hanging.
     */
    private final Object[] got = new Object[3];
    /**
     * Replaced on every call of recharge, so after a second recharge in one test, finished drives
     * only the newest activity.
     */
    private ActivityController<RechargeActivity> controller;
    private RechargeActivity host;
    private PlatformServer.Account payer;

    @Before
    public void freshRecords() throws Exception {
        // Reflection clears the OrderRecordManager singleton so each test starts from a fresh
        // record store. When an instance exists, its helper is closed first so its database is not
        // left open behind the new one.
        Field f = OrderRecordManager.class.getDeclaredField("instance");
        Field helper = OrderRecordManager.class.getDeclaredField("helper");
        f.setAccessible(true);
        helper.setAccessible(true);
        if (f.get(null) != null) {
            ((android.database.sqlite.SQLiteOpenHelper) helper.get(f.get(null))).close();
        }
        f.set(null, null);
        // JUnit runs the base class's @Before first, so server and game already exist when initSdk
        // and login run here.
        initSdk();
        // Kept for the coupon helpers, which read and edit this account's coupon list on the
        // server.
        payer = server.addAccount("payer", "pw");
        login("payer", "pw");
    }

    /**
     * Starts a recharge of amount from the game and builds the RechargeActivity from the intent
     * that call started. It then switches to the channel by number and idles so that channel's
     * page has loaded before the test touches it.
     */
    private void recharge(int amount, int channel) {
        OperateCenter.getInstance().recharge(game, amount, "Gold", "gold coins", (ok, code, msg) -> {
            got[0] = ok;
            got[1] = code;
            got[2] = msg;
        });
        // setup runs create, start and resume, so showChannel acts on a live activity.
        controller = Robolectric.buildActivity(RechargeActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        host = controller.get();
        host.showChannel(channel);
        idle();
    }

    /**
     * Advances the main looper clock by three seconds so posted and delayed tasks up to then run.
     * Anything slower still needs waitFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Returns null when the current page has no view of that name; the history test's wait relies
     * on this.
     */
    private <T extends View> T view(String name) {
        return host.findViewById(ResourceFinder.getId(name));
    }

    private void click(String name) {
        // performClick returns false when no click listener ran, so the assertion fails, naming
        // the view, if the view has no handler.
        assertTrue(name, view(name).performClick());
        idle();
    }

    /** Waits for the host to end and runs its end, which hands the result to the game. */
    private void finished(boolean ok, int code) {
        // Waiting on isFinishing proves the flow ended the activity by itself. Only then does the
        // teardown run the end that fills got. The message in got[2] is not checked.
        waitFor(host::isFinishing);
        controller.pause().stop().destroy();
        assertEquals(ok, got[0]);
        assertEquals(code, got[1]);
    }

    /**
     * Returns the first server state entry whose key starts with pay.order., or null when there is
     * none. With several orders, the pick would follow the map's iteration order.
     */
    private JSONObject order() {
        for (String key : server.state.keySet()) {
            if (key.startsWith("pay.order.")) {
                return (JSONObject) server.state.get(key);
            }
        }
        return null;
    }

    /**
     * Registers the package com.tencent.mm and a handler for weixin: intents with the shadow
     * package manager. Package queries and intent resolution for that scheme then find it, and
     * without this call they do not.
     */
    private void installWechat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(wx);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new android.content.pm.ActivityInfo();
        handler.activityInfo.packageName = "com.tencent.mm";
        handler.activityInfo.name = "WXEntry";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                new Intent().setData(Uri.parse("weixin://")), handler);
    }

    private GlassPayWebDialog payPage() {
        // The web pay dialog is added asynchronously, so the wait comes first; the idle that
        // follows lets its view and web view finish loading.
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("GlassPayWebDialog") != null);
        idle();
        return (GlassPayWebDialog) host.getSupportFragmentManager().findFragmentByTag("GlassPayWebDialog");
    }

    @Test
    public void smsCaptchaWrongThenRightSubmitsTheOrder() throws Exception {
        // Channel 73's page has phone and captcha fields; the first pay click moves to the form
        // that holds them.
        recharge(10, 73);
        click("goto_pay");
        ((EditText) view("edt_tel")).setText("13800001111");
        // This first captcha request creates the order on the server, whose id is read once the
        // result view shows.
        click("btn_get_captcha");
        waitFor(() -> view("tv_ope_result").getVisibility() == View.VISIBLE);
        String id = order().getString("porder");
        click("ll_back");
        click("goto_pay");
        ((EditText) view("edt_tel")).setText("13800001111");
        // The captcha entry for this order is removed before asking again, so the wait below sees
        // the new captcha rather than the old one.
        server.state.remove("pay.captcha." + id);
        click("btn_get_captcha");
        waitFor(() -> server.state.get("pay.captcha." + id) != null);
        String captcha = (String) server.state.get("pay.captcha." + id);

        ((EditText) view("edt_captcha")).setText("x" + captcha);
        click("goto_pay");
        waitFor(() -> ((EditText) view("edt_captcha")).getText().length() == 0);
        assertFalse(host.isFinishing());

        ((EditText) view("edt_captcha")).setText(captcha);
        click("goto_pay");
        // The right captcha ends with the on-process code, not success. The typed phone is cached,
        // and the order's state stays 0 because nothing marked it paid.
        finished(true, PayResult.RESULT_CODE_ONPROCESS);
        assertEquals("13800001111", PhoneCache.getPhone());
        assertEquals(0, order().getInt("state"));
    }

    @Test
    public void wechatAbsentMakesNoOrderAndPresentPaidPageReportsSuccess() throws Exception {
        recharge(10, 67);
        // With the package absent, the pay click only shows the install tip toast and sends no
        // order.
        click("goto_pay");
        assertEquals(ResourceFinder.getString("m4399_rec_wx_install_tips"), ShadowToast.getTextOfLatestToast());
        assertNull(order());

        installWechat();
        click("goto_pay");
        WebView web = payPage().getView().findViewById(ResourceFinder.getId("wv_web_pay"));
        String id = order().getString("porder");
        // Marking the order paid before fetching the page's URL makes the page's text contain the
        // bridge call with 9000 and 'paid'. Robolectric's web view runs no page script, so the
        // test makes that same call itself below.
        PayApi.markPaid(server, id);
        // Scanner with the \A delimiter reads the whole stream as one token.
        String page = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream()).useDelimiter("\\A").next();
        assertTrue(page, page.contains("WebPayBridge.onPayFinished(9000, 'paid')"));
        ((GlassPayWebDialog) shadowOf(web).getJavascriptInterface("WebPayBridge")).onPayFinished(PayResult.RESULT_CODE_SUCCESS, "paid");
        idle();
        finished(true, PayResult.RESULT_CODE_SUCCESS);
    }

    @Test
    public void cardOrderStaysUnpaidAndHistoryFollowsThePlatform() throws Exception {
        // Channel 72 takes a card serial and password; the amount is 50.
        recharge(50, 72);
        ((EditText) view("serial")).setText("1234567890");
        ((EditText) view("passwd")).setText("secret");
        click("goto_pay");
        // The card payment reports on-process, and the server keeps the order at state 0 with
        // money 50 and the typed serial.
        finished(true, PayResult.RESULT_CODE_ONPROCESS);
        assertEquals("50", order().getString("money"));
        assertEquals("1234567890", order().getString("serial"));
        assertEquals(0, order().getInt("state"));

        // After the server marks the order paid, a second recharge opens the history list. Its
        // single row shows the success state, which follows the server, not the on-process code
        // the game got.
        PayApi.markPaid(server, order().getString("porder"));
        recharge(50, 72);
        click("tv_recharge_history");
        // The list view is absent until the history page loads, so the null check keeps the wait
        // from throwing.
        waitFor(() -> view("lv_order_list") != null && ((ListView) view("lv_order_list")).getAdapter() != null);
        ListView list = view("lv_order_list");
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(ResourceFinder.getString("m4399_rec_order_state_success"),
                ((TextView) row.findViewById(ResourceFinder.getId("tv_record_state"))).getText().toString());
    }

    /** Pays 50 by WeChat with the account's one coupon (10 off from 50) chosen; it is locked for the order. */
    private GlassPayWebDialog payWithChosenCoupon(String serial) throws Exception {
        UserCenterApi.coupons(server, payer).put(UserCenterApi.coupon(serial, "40027", 10, 50, 30));
        installWechat();
        recharge(50, 67);
        click("ll_coupon");
        // Clicking ll_coupon starts the chooser for a result. The test answers it directly with
        // result code 0 and using_coupon_state 0 instead of running the chooser.
        Intent choice = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(choice, 0, new Intent().putExtra("using_coupon_state", 0));
        idle();
        click("goto_pay");
        GlassPayWebDialog page = payPage();
        // The server sets the lock flag asynchronously after the pay page opens, so the helper
        // waits for it before returning.
        waitFor(() -> UserCenterApi.coupons(server, payer).getJSONObject(0).getBoolean("coupon_locked"));
        return page;
    }

    @Test
    public void chosenCouponIsLockedForTheOrderAndSpentWhenPaid() throws Exception {
        DialogFragment page = payWithChosenCoupon("c1");
        // 40 is the 50 charged minus the coupon's 10.
        assertEquals("40", order().getString("money"));

        PayApi.markPaid(server, order().getString("porder"));
        // Cancelling the page after the server shows the order paid still ends in success for the
        // game.
        page.getDialog().cancel();
        idle();
        finished(true, PayResult.RESULT_CODE_SUCCESS);
        // The spent coupon disappears from the account's list once the payment succeeds.
        waitFor(() -> UserCenterApi.coupons(server, payer).length() == 0);
    }

    @Test
    public void failedPagePaymentReleasesTheCoupon() throws Exception {
        GlassPayWebDialog page = payWithChosenCoupon("c2");

        // Calling the bridge method directly with 6002 ends the flow with failure and that code,
        // and the coupon's lock is released on the server.
        page.onPayFinished(6002, "failed");
        idle();
        finished(false, 6002);
        waitFor(() -> !UserCenterApi.coupons(server, payer).getJSONObject(0).getBoolean("coupon_locked"));
    }
}
