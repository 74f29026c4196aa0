/*
 * Robolectric tests of the activation page. Before each test the SDK is initialised against the
 * test's PlatformServer, an unactivated account is parsed into the user info as if logged in, and
 * CommonActivity is opened on the activation fragment. The first test walks the get-code path: the
 * button starts GetActivationCodeActivity for a result, the test fetches the loaded page, pulls
 * the code out of its HTML, calls the JS interface with it and delivers the result back. The
 * second checks that wrong and empty codes are refused.
 */
package cn.m4399.operate.activation;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.data.PagerView;
import cn.m4399.operate.ui.activity.CommonActivity;
import cn.m4399.operate.ui.activity.GetActivationCodeActivity;
import cn.m4399.recharge.utils.common.ResourceFinder;
import cn.m4399.stub.PlatformServer;
import cn.m4399.testing.SdkTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends SdkTestBase {

    private PlatformServer.Account account;
    private CommonActivity page;
    private EditText codeEdit;

    @Before
    public void openActivationPage() throws Exception {
        initSdk();
        account = server.addAccount("newbie", "pw");
        // Set before the page opens, so only the server's own code can flip it back to true.
        account.activated = false;
        OperateContext.get().getUserInfo().parseAccount(new JSONObject().put("uid", account.uid)
                .put("username", account.name).put("state", account.state)
                .put("activated", false), "4399");
        Intent intent = new Intent(game, CommonActivity.class)
                .putExtra("fragment_type", PagerView.TYPE_ACTIVATION).putExtra("is_ban_close", true);
        page = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        codeEdit = page.findViewById(ResourceFinder.getId("activation_code_edit"));
    }

    @Test
    public void codePageResultFillsTheFieldAndTheRightCodeActivates() throws Exception {
        page.findViewById(ResourceFinder.getId("activation_go_code_wap")).performClick();
        // The captured request is needed later to route the code page's result back to this page.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        GetActivationCodeActivity codePage = Robolectric
                .buildActivity(GetActivationCodeActivity.class, request.intent).setup().get();
        // The web view is created asynchronously, so the test polls for it before reading it.
        waitFor(() -> findWebView(codePage.getWindow().getDecorView()) != null);
        WebView webView = findWebView(codePage.getWindow().getDecorView());
        // The browser's part: load the page, then press its button (the JS interface call).
        String html = new Scanner(new URL(shadowOf(webView).getLastLoadedUrl()).openStream(),
                "UTF-8").useDelimiter("\\A").next();
        // Takes the word characters between id="code"> and the next '<'; assertTrue fails here if
        // the page no longer has that shape.
        Matcher m = Pattern.compile("id=\"code\">(\\w+)<").matcher(html);
        assertTrue(m.find());
        ((GetActivationCodeActivity) shadowOf(webView)
                .getJavascriptInterface("native_activation_code_callback"))
                .onRequestFinished(m.group(1));
        // Answering through the JS interface must finish the code page on its own.
        assertTrue(codePage.isFinishing());
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK,
                shadowOf(codePage).getResultIntent());
        assertEquals(m.group(1), codeEdit.getText().toString());
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The code is expected both in the field and on the clipboard.
        assertEquals(m.group(1), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        submit();
        assertTrue(page.isFinishing());
        assertTrue(account.activated);
        assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongOrEmptyCodeIsRefusedWithThePlatformsMessage() {
        codeEdit.setText("WRONG1234");
        submit();
        // A wrong code gets the platform's message; the empty one gets the input prompt. Neither
        // case closes the page or activates the account.
        assertEquals("激活码无效或已被使用", ShadowToast.getTextOfLatestToast());
        codeEdit.setText("");
        submit();
        assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertFalse(account.activated);
    }

    private void submit() {
        page.findViewById(ResourceFinder.getId("activation_sure")).performClick();
        // The field must lock right at the click; waitFor then blocks until it unlocks, which
        // marks the request as done so the toast can be checked.
        assertFalse(codeEdit.isEnabled());
        waitFor(codeEdit::isEnabled);
    }

    /**
     * Depth-first search in child order; returns the first WebView found, or null when the tree
     * has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
