package cn.m4399.operate.control.accountcenter;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The JavaScript interface a complaint or feedback page calls (as "CommitComplaintsSuccess") once
 * its form has been committed. The listener is called on the main thread.
 */
public class ComplaintsJSHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCommitListener listener;

    public void setListener(OnCommitListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void onCommitSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCommitSuccess();
            }
        });
    }
}
