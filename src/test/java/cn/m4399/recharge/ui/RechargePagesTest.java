/*
 * Walks the recharge pages under Robolectric. Each test starts OperateCenter.recharge from the
 * game with an excess flag and an amount, builds the RechargeActivity the SDK asked for, and
 * checks which page fragment shows, plus texts, enabled and selected states, toasts and the result
 * the game hears. recharge waits until the coupon list request reaches the server and then lays
 * the window out, so coupon text and grid cells exist before any lookup. Cells are found by their
 * visible label inside a grid. The finished array receives the callback's flag, code and message.
 */
package cn.m4399.recharge.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.recharge.config.ConfigPreferences;
import cn.m4399.recharge.model.CouponHelper;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.Session;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardMissFragment;
import cn.m4399.recharge.ui.fragment.concrete.NormalSupFragment;
import cn.m4399.recharge.ui.fragment.concrete.NormalUnsupFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.MultiCardCfmFragment;
import cn.m4399.recharge.utils.common.ResourceFinder;
import cn.m4399.stub.PlatformServer;
import cn.m4399.stub.UserCenterApi;
import cn.m4399.testing.SdkTestBase;

import org.json.JSONObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The pay pages from OperateCenter.recharge to the game's onRechargeFinished. */
@RunWith(RobolectricTestRunner.class)
public class RechargePagesTest extends SdkTestBase {

    /**
     * Filled by the game's callback as ok, code, message. Tests check finished[0] for null to know
     * whether the callback has run.
     */
    private final Object[] finished = new Object[3];
    /**
     * Kept so coupon tests can put coupons on this account before logging in.
     */
    private PlatformServer.Account account;

    private RechargeActivity recharge(boolean excess, int amount) {
        OperateCenter center = OperateCenter.getInstance();
        // Set before every call, so a second recharge in one test can change whether amounts above
        // the game's are allowed.
        center.setSupportExcess(excess);
        center.recharge(game, amount, "金币", "100 gold", (ok, code, message) -> {
            finished[0] = ok;
            finished[1] = code;
            finished[2] = message;
        });
        Intent intent = shadowOf(game).getNextStartedActivity();
        RechargeActivity host = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
        // server.log holds request paths. Because it is not cleared, on a second recharge in one
        // test the entry from the first call already satisfies this wait.
        waitFor(() -> server.log.stream().anyMatch(l -> l.startsWith("/coupon/list")));
        idleAndLayout(host);
        return host;
    }

    /**
     * Inits the SDK, adds and logs in the account payer, then runs recharge.
     */
    private RechargeActivity loginAndRecharge(boolean excess, int amount) {
        initSdk();
        account = server.addAccount("payer", "secret");
        login("payer", "secret");
        return recharge(excess, amount);
    }

    private static void idleAndLayout(RechargeActivity host) {
        // Pending main looper tasks run first, then the decor view is measured and laid out at 800
        // by 4000 pixels. This lets adapter-backed grids create the child cells that cell
        // searches.
        ShadowLooper.idleMainLooper();
        View root = host.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 4000);
    }

    private static <T extends View> T view(RechargeActivity host, String name) {
        return host.findViewById(ResourceFinder.getId(name));
    }

    private static String text(RechargeActivity host, String name) {
        return ((TextView) view(host, name)).getText().toString();
    }

    /** The cell (amount or card button) of the grid showing the text. */
    private static TextView cell(RechargeActivity host, String grid, String item, String label) {
        // Searches only the grid's direct children. It looks inside each for the item id and
        // matches its text exactly, for example "50元".
        ViewGroup cells = view(host, grid);
        for (int i = 0; i < cells.getChildCount(); i++) {
            TextView b = cells.getChildAt(i).findViewById(ResourceFinder.getId(item));
            if (b != null && label.equals(b.getText().toString())) {
                return b;
            }
        }
        // fail throws, so the return after it is never reached and only satisfies the compiler.
        fail("no cell " + label);
        return null;
    }

    private static void clickChannel(RechargeActivity host, String name) {
        // Clicks every child whose text equals name, and assumes each child is a TextView; the
        // cast throws otherwise. It then idles and lays out again so the new page is ready.
        ViewGroup list = view(host, "ll_channel_list");
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        idleAndLayout(host);
    }

    private Object page(RechargeActivity host) {
        // The fragment now in fl_pay_container; tests check its class to know which page shows.
        return host.getSupportFragmentManager().findFragmentById(ResourceFinder.getId("fl_pay_container"));
    }

    private JSONObject onlyOrder() {
        // Throws AssertionError when the server holds no order. Otherwise it returns the first
        // pay.order. entry the stream meets.
        return (JSONObject) server.state.entrySet().stream().filter(e -> e.getKey().startsWith("pay.order."))
                .findFirst().orElseThrow(AssertionError::new).getValue();
    }

    @Test
    public void normalPageTakesGridAndTypedAmountsInRange() {
        RechargeActivity host = loginAndRecharge(true, 30);
        assertTrue(page(host) instanceof NormalSupFragment);
        assertEquals("微信支付", text(host, "sdk_title"));
        // The 10元 cell is disabled, being below the game's 30, the low end of the range the toast
        // later names.
        assertFalse(cell(host, "rmd_gridview", "rmd_item", "10元").isEnabled());

        cell(host, "rmd_gridview", "rmd_item", "50元").performClick();
        assertEquals("50元", text(host, "tv_order_money"));

        EditText input = view(host, "edt_input_money");
        // 20 is below 30, so the pay button disables and the range toast appears.
        input.setText("20");
        assertFalse(view(host, "goto_pay").isEnabled());
        assertEquals("请输入30～5000元之间的金额", ShadowToast.getTextOfLatestToast());
        // Leading zeros are dropped from typed input, so "0200" shows as "200"; it enables pay and
        // becomes the session's money.
        input.setText("0200");
        assertEquals("200", input.getText().toString());
        assertTrue(view(host, "goto_pay").isEnabled());
        assertEquals("200", Session.getInstance().getMoney());
    }

    @Test
    public void multiCardChoiceGoesToItsConfirmPage() throws Exception {
        RechargeActivity host = loginAndRecharge(true, 50);
        // The card channel opens a card-type page whose pay button leads to a confirm page rather
        // than paying.
        clickChannel(host, "充值卡");
        assertTrue(page(host) instanceof MultiCardMissFragment);
        assertEquals("下一步", text(host, "goto_pay"));
        // Picking 联通卡 saves channel 69 as the preferred channel and disables the 30元 cell.
        cell(host, "card_type_gridview", "radio_card_item", "联通卡").performClick();
        idleAndLayout(host);
        assertEquals(69, ConfigPreferences.getSavedChannel());
        assertFalse(cell(host, "rmd_gridview", "rmd_item", "30元").isEnabled());

        view(host, "goto_pay").performClick();
        idleAndLayout(host);
        // The confirm page carries the chosen card name and the 50元 amount.
        assertTrue(page(host) instanceof MultiCardCfmFragment);
        assertEquals("联通卡", text(host, "tv_card_name"));
        assertEquals("50元", text(host, "tv_order_money"));
        ((EditText) view(host, "serial")).setText("LT123");
        ((EditText) view(host, "passwd")).setText("456");
        view(host, "goto_pay").performClick();

        // The card submit answers asynchronously, so the test waits on the callback. The order's
        // ctype 69 shows that the chosen card type reached the server.
        waitFor(() -> finished[0] != null);
        assertEquals(PayResult.RESULT_CODE_ONPROCESS, finished[1]);
        assertEquals("69", onlyOrder().getString("ctype"));
    }

    @Test
    public void chosenCouponIsReadBackAndFixesTheAmount() throws Exception {
        initSdk();
        account = server.addAccount("payer", "secret");
        // The coupon is added before login so the session loads it with the account.
        UserCenterApi.coupons(server, account).put(UserCenterApi.coupon("C5", "40027", 5, 10, 30));
        login("payer", "secret");
        RechargeActivity host = recharge(false, 30);
        // With excess off, the NormalUnsupFragment page shows, and the coupon line reports a
        // usable coupon.
        assertTrue(page(host) instanceof NormalUnsupFragment);
        assertEquals("有可用的优惠券", text(host, "tv_coupon"));

        view(host, "ll_coupon").performClick();
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        // The chooser request carries FRG_TYPE 1, the channel id as the string "67", and the raw
        // amount 30.
        assertEquals(1, request.intent.getIntExtra("FRG_TYPE", 0));
        assertEquals("67", request.intent.getStringExtra("current_channel_id"));
        assertEquals(30, request.intent.getIntExtra("raw_input_money", 0));
        // Runs the real chooser from that intent; clicking its single row finishes it with a
        // result.
        UserCenterActivity choice = Robolectric.buildActivity(UserCenterActivity.class, request.intent)
                .setup().get();
        ListView list = choice.findViewById(ResourceFinder.getId("coupon_lv"));
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertTrue(choice.isFinishing());

        // The chooser's result code and intent are relayed to the host, as Android would on
        // return.
        shadowOf(host).receiveResult(request.intent, shadowOf(choice).getResultCode(),
                shadowOf(choice).getResultIntent());
        idleAndLayout(host);
        assertEquals("已使用5元优惠券", text(host, "tv_coupon"));
        // 25元 is the 30 typed minus the coupon's 5.
        assertEquals("25元", text(host, "tv_order_money"));
        view(host, "ll_coupon").performClick();
        // Reopening the chooser still passes the pre-coupon 30, not the discounted 25.
        assertEquals(30, shadowOf(host).getNextStartedActivityForResult().intent.getIntExtra("raw_input_money", 0));
    }

    @Test
    public void availabilityFollowsTheAmountForEveryCoupon() throws Exception {
        initSdk();
        account = server.addAccount("payer", "secret");
        // Two coupons differ in their fourth argument, 10 for C5 and 50 for C10.
        UserCenterApi.coupons(server, account).put(UserCenterApi.coupon("C5", "40027", 5, 10, 30))
                .put(UserCenterApi.coupon("C10", "40027", 10, 50, 30));
        login("payer", "secret");
        recharge(true, 30);
        CouponHelper coupons = Session.getInstance().getCouponRepository();
        // Recomputes each coupon's availability for an amount of 60. findBestCoupon for 60 with
        // 67, the value sent earlier as current_channel_id, must then give 1.
        coupons.refreshAvailability(60);
        assertEquals(1, coupons.findBestCoupon(60, 67));
    }

    @Test
    public void excessCardPageOpensWithFirstPresetNotBelowTheGamesAmount() {
        // With 15 asked, the card page opens on 20元, the first preset not below 15, and selects
        // that cell.
        RechargeActivity host = loginAndRecharge(true, 15);
        clickChannel(host, "充值卡");
        assertEquals("20元", text(host, "tv_order_money"));
        assertTrue(cell(host, "rmd_gridview", "rmd_item", "20元").isSelected());

        host.onBackPressed();
        // host now points at the new activity from the second recharge, with 600 asked.
        host = recharge(true, 600);
        clickChannel(host, "充值卡");
        assertEquals("600元", text(host, "tv_order_money"));
        // 600 is above the 500元 preset, so the order shows 600 and that cell is neither enabled
        // nor selected.
        assertFalse(cell(host, "rmd_gridview", "rmd_item", "500元").isEnabled());
        assertFalse(cell(host, "rmd_gridview", "rmd_item", "500元").isSelected());
        view(host, "goto_pay").performClick();
        idleAndLayout(host);
        assertTrue(page(host) instanceof MultiCardCfmFragment);
        // Paying from the confirm page is refused with a range toast, and no order reaches the
        // server.
        view(host, "goto_pay").performClick();
        assertEquals("请输入600～500元之间的金额", ShadowToast.getTextOfLatestToast());
        assertFalse(server.state.keySet().stream().anyMatch(k -> k.startsWith("pay.order.")));
    }

    @Test
    public void gameHearsNotLoggedInAndCancel() {
        initSdk();
        // Without login, the callback runs before recharge returns, since the assertion follows
        // with no wait.
        OperateCenter.getInstance().recharge(game, 10, "金币", "", (ok, code, message) -> {
            finished[0] = ok;
            finished[1] = code;
        });
        assertEquals(6002, finished[1]);

        // Cleared so the result checked below comes from the second flow.
        finished[0] = null;
        server.addAccount("payer", "secret");
        login("payer", "secret");
        RechargeActivity host = recharge(true, 10);
        // Back on the first page finishes the activity, and the game hears false, 6001 and the
        // cancel message.
        host.onBackPressed();
        assertTrue(host.isFinishing());
        assertEquals(false, finished[0]);
        assertEquals(6001, finished[1]);
        assertEquals("用户取消充值", finished[2]);
    }
}
