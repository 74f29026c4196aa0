package cn.m4399.operate.ui.fragment;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * What a {@link CustomWebFragment} reports about its page. Every method does nothing here;
 * callers override the ones they need.
 */
public abstract class WebViewCallback {

    /** The page was closed (close button, or Back with no page to go back to). */
    public void onClose(CustomWebFragment fragment) {
    }

    public void onPageStarted(CustomWebFragment fragment, WebView view, String url,
            Bitmap favicon) {
    }

    public void onPageFinished(CustomWebFragment fragment, WebView view, String url) {
    }

    public void onReceivedError(CustomWebFragment fragment, WebView view, int errorCode,
            String description, String failingUrl) {
    }

    /** True when the callback handled the URL itself and the page must not load it. */
    public boolean shouldOverrideUrlLoading(CustomWebFragment fragment, WebView view, String url) {
        return false;
    }
}
