package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.model.AccountInfo;
import cn.m4399.recharge.utils.common.ResourceFinder;

/**
 * The JavaScript interface ("LoginNativeInterface") the login page's callback hands its body to.
 * The body is the platform's answer {"code":"100","message":..,"result":{account}}: on success the
 * current account is filled from it and the login is dispatched (code 16); an empty or failed
 * answer goes to the {@link LoginErrorListener}. Work is done on the main thread.
 */
public class LoginUrlHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoginErrorListener listener;
    private Activity activity;

    public void setListener(LoginErrorListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @JavascriptInterface
    public void parseLoginResponse(final String html) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleResponse(html);
            }
        });
    }

    private void handleResponse(String html) {
        JSONObject answer = findAnswer(html);
        JSONObject result = answer == null ? null : answer.optJSONObject("result");
        if (result != null && "100".equals(answer.optString("code"))) {
            AccountInfo account = OperateContext.get().getUserInfo().parseAccount(result, null);
            LoginResultDispatcher.dispatch(true, 16, account, activity);
            return;
        }
        String message = answer == null ? "" : answer.optString("message");
        if (message.length() == 0) {
            message = ResourceFinder.getString("m4399_ope_login_failed");
        }
        listener.onLoginFailed(message);
    }

    /**
     * The JSON object in a page body (tags and the common entities around it removed), or null
     * when there is none.
     */
    static JSONObject findAnswer(String html) {
        String text = html.replaceAll("<[^>]*>", "").replace("&quot;", "\"")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        if (start < 0 || end < start) {
            return null;
        }
        try {
            return new JSONObject(text.substring(start, end + 1));
        } catch (JSONException e) {
            return null;
        }
    }
}
