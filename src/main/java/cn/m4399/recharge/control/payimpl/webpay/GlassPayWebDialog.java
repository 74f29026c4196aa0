/*
 * Shows an order's pay page in a WebView inside a dialog and turns the page's end into a single
 * callback call. Three exits share the reported flag: handOver for links that are not http,
 * onPayFinished from the page's script, and leave for the close button or a cancel. Whichever exit
 * comes first reports, and later ones report nothing. setCallback must be called before the page
 * can end, since every exit calls the callback without a null check; the URL comes from the
 * arguments that newInstance sets.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.recharge.model.callback.WebPayCallback;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResUtils;

/**
 * The web pay page in a dialog. It tells its {@link WebPayCallback} once how the page ended: the
 * page handed the payment to an app (a link that is not http), the page reported its result
 * through the {@value #JS_NAME} JavaScript interface, or the user closed the dialog.
 */
public class GlassPayWebDialog extends DialogFragment {

    public static final String JS_NAME = "WebPayBridge";
    private static final String ARG_URL = "url";

    private WebPayCallback callback;
    /**
     * Set before the callback is called, so the callback hears at most one of onProcessing,
     * onFinished and onLeave.
     */
    private boolean reported;
    /**
     * JavaScript interface methods run on a WebView thread, not the main one, so onPayFinished
     * posts here to read reported and dismiss on the main thread, in order with the other exits.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static GlassPayWebDialog newInstance(String url) {
        GlassPayWebDialog dialog = new GlassPayWebDialog();
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field because fragment arguments survive
        // re-creation; onCreateView reads the URL back from them.
        args.putString(ARG_URL, url);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(WebPayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getLayoutId("m4399_rec_dialog_web_pay"), container, false);
        view.findViewById(ResUtils.getId("iv_web_pay_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });

        WebView webView = (WebView) view.findViewById(ResUtils.getId("wv_web_pay"));
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this fragment's @JavascriptInterface methods to the page's script under the
        // JS_NAME name, which is how the page calls onPayFinished(code, message).
        webView.addJavascriptInterface(this, JS_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself; true means the link was
                // consumed here.
                return handOver(url);
            }
        });
        webView.loadUrl(getArguments().getString(ARG_URL));
        return view;
    }

    /** Links of other schemes (weixin://, alipays://) open the app that handles them. */
    boolean handOver(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.w("No app for %s", url);
            return true;
        }
        // Once an app has the payment, its result is unknown here, so the callback hears
        // onProcessing with the link. dismissAllowingStateLoss is used because this can run after
        // the activity saved its state.
        if (!reported) {
            reported = true;
            callback.onProcessing(url);
            dismissAllowingStateLoss();
        }
        return true;
    }

    /** Called by the pay page's script when the payment is over. */
    @JavascriptInterface
    public void onPayFinished(final int code, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A script result that arrives after a hand-over or a close is dropped here.
                if (!reported) {
                    reported = true;
                    callback.onFinished(code, message);
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or a touch outside is treated like the close button.
        leave();
    }

    private void leave() {
        if (!reported) {
            reported = true;
            callback.onLeave();
        }
        // Dismisses even when a result was already reported, so a close tap still closes the
        // dialog.
        dismissAllowingStateLoss();
    }
}
