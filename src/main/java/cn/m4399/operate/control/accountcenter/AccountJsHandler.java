package cn.m4399.operate.control.accountcenter;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

/**
 * The JavaScript interface ("TimeoutCheck") an account page (change password, bind phone) hands
 * its body to once loaded. A normal page is left alone; when the platform answered with its JSON
 * error instead, the listener hears of it on the main thread: code 98 (the login state is no
 * longer valid) as a timeout, any other code as an error.
 */
public class AccountJsHandler {

    /** The platform's code for a login state that is no longer valid. */
    private static final int CODE_STATE_EXPIRED = 98;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AccountJsListener listener;

    public void setListener(AccountJsListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void checkResponse(String html) {
        final JSONObject answer = LoginUrlHandler.findAnswer(html);
        if (answer == null || !answer.has("code") || "100".equals(answer.optString("code"))) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                String message = answer.optString("message");
                if (answer.optInt("code") == CODE_STATE_EXPIRED) {
                    listener.onTimeout(message);
                } else {
                    listener.onError(message);
                }
            }
        });
    }
}
