package cn.m4399.example;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.widget.ball.AssistView;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.ResourceFinder;
import cn.m4399.testing.SdkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example: starts the stand-in platform server and the example game under Robolectric,
 * then presses the game's buttons in order, doing the player's and the browser's part where an SDK
 * page must answer. Each callback the game gets is printed by the game.
 * Run: mvn -B test -Dtest=ExampleRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner extends SdkTestBase {

    @Test
    public void run() throws Exception {
        server.addAccount("player", "secret").balance = 88;
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        game = activity;

        press(activity, "init");
        waitFor(() -> server.log.stream().anyMatch(l -> l.startsWith("/sdk/channel_config")));
        idle();

        press(activity, "login");
        answerLoginPage("player", "secret");
        waitFor(() -> findLogo(activity) != null);
        idle();

        // The player taps the floating logo: the user center opens on its index page.
        AssistView logo = findLogo(activity);
        long now = SystemClock.uptimeMillis();
        logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent center = shadowOf(activity).getNextStartedActivity();
        UserCenterActivity centerPage = Robolectric.buildActivity(UserCenterActivity.class, center).setup().get();
        waitFor(() -> balance(centerPage).length() > 0);
        GameActivity.print("user center shows the Youbi balance: " + balance(centerPage));
        centerPage.finish();

        // Recharge 30 with a single prepaid card: an order on the billing stand-in, left unpaid.
        press(activity, "recharge");
        RechargeActivity pay = Robolectric.buildActivity(RechargeActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        ViewGroup channels = pay.findViewById(ResourceFinder.getId("ll_channel_list"));
        for (int i = 0; i < channels.getChildCount(); i++) {
            if ("骏网一卡通".equals(((TextView) channels.getChildAt(i)).getText().toString())) {
                channels.getChildAt(i).performClick();
            }
        }
        idle();
        ((EditText) pay.findViewById(ResourceFinder.getId("serial"))).setText("JW0001");
        ((EditText) pay.findViewById(ResourceFinder.getId("passwd"))).setText("9999");
        pay.findViewById(ResourceFinder.getId("goto_pay")).performClick();
        waitFor(pay::isFinishing);

        press(activity, "check update");
        waitFor(() -> server.log.stream().anyMatch(l -> l.startsWith("/update/check")));
        idle();
        press(activity, "download update");
        waitFor(() -> server.log.stream().anyMatch(l -> l.startsWith("/update/file")));
        idle();

        // Bind a phone on the bind page: the browser posts its form, then the page reports success.
        press(activity, "bind phone");
        waitFor(() -> activity.findViewById(ResourceFinder.getId("custom_web_view")) != null);
        WebView web = activity.findViewById(ResourceFinder.getId("custom_web_view"));
        String state = server.accounts.get("player").state;
        http(ApiUrls.bindPhoneUrl, "state=" + state + "&phone=13800000000");
        shadowOf(web).getWebViewClient().onPageFinished(web,
                ApiUrls.bindPhoneUrl + "?state=" + state + "&result=success");
        idle();
        press(activity, "bind state");
        idle();

        // Quit: the player confirms the quit dialog.
        press(activity, "quit");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceFinder.getId("dialog_positive")).performClick();
        idle();
    }

    private static void press(GameActivity activity, String label) {
        GameActivity.print("press " + label);
        activity.buttons.get(label).performClick();
    }

    private static void idle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static AssistView findLogo(GameActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AssistView) {
                return (AssistView) content.getChildAt(i);
            }
        }
        return null;
    }

    private static String balance(UserCenterActivity page) {
        ViewGroup bar = page.findViewById(ResourceFinder.getId("inquiry_bar"));
        return ((TextView) bar.getChildAt(1)).getText().toString();
    }
}
