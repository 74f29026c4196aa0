package cn.m4399.operate.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.recharge.utils.common.ResourceFinder;

/**
 * A web page with the SDK's navigation bar above it. Title, URL, JavaScript interfaces and the
 * callback may be set before the view exists (they are applied when it is made) or after.
 * The bar's left button goes back in the page's history (or closes the page when there is none);
 * its right button, when shown, closes the page.
 */
public class CustomWebFragment extends Fragment {

    /** The page whose view was made last, while it lives, and the SDK state it was made in. */
    private static WeakReference<CustomWebFragment> opened;
    private static OperateContext openedIn;

    private String title = "";
    private String url;
    private final Map<String, Object> jsInterfaces = new LinkedHashMap<String, Object>();
    private WebViewCallback callback = new WebViewCallback() {
    };
    private boolean closeButtonEnabled;

    private CommonNavView navView;
    private WebView webView;

    /** True while a web page of this SDK state is shown and its host is not finishing. */
    public static boolean isOpened() {
        CustomWebFragment fragment = opened == null ? null : opened.get();
        return fragment != null && openedIn == OperateContext.get() && fragment.isAdded()
                && !fragment.isRemoving()
                && fragment.getActivity() != null && !fragment.getActivity().isFinishing();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceFinder.getLayoutId("m4399_ope_fragment_custom_web"),
                container, false);
        navView = (CommonNavView) root.findViewById(ResourceFinder.getId("custom_web_nav"));
        webView = (WebView) root.findViewById(ResourceFinder.getId("custom_web_view"));

        navView.setTitle(title);
        if (closeButtonEnabled) {
            navView.setRightButton(ResourceFinder.getString("m4399_ope_close"));
        }
        navView.setNavListener(new CommonNavView.NavListener() {
            @Override
            public void onLeftClick() {
                handleBack();
            }

            @Override
            public void onRightClick() {
                close();
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        for (Map.Entry<String, Object> entry : jsInterfaces.entrySet()) {
            webView.addJavascriptInterface(entry.getValue(), entry.getKey());
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return callback.shouldOverrideUrlLoading(CustomWebFragment.this, view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                callback.onPageStarted(CustomWebFragment.this, view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                callback.onPageFinished(CustomWebFragment.this, view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                callback.onReceivedError(CustomWebFragment.this, view, errorCode, description,
                        failingUrl);
            }
        });
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        }
        opened = new WeakReference<CustomWebFragment>(this);
        openedIn = OperateContext.get();
        return root;
    }

    @Override
    public void onDestroyView() {
        if (opened != null && opened.get() == this) {
            opened = null;
        }
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        navView = null;
        super.onDestroyView();
    }

    public void setTitle(String title) {
        this.title = title;
        if (navView != null) {
            navView.setTitle(title);
        }
    }

    /** Sets the page's address; it loads at once when the view exists, else when it is made. */
    public void loadUrl(String url) {
        this.url = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /** Same as {@link #loadUrl(String)}. */
    public void setUrl(String url) {
        loadUrl(url);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(Object object, String name) {
        jsInterfaces.put(name, object);
        if (webView != null) {
            webView.addJavascriptInterface(object, name);
        }
    }

    public void setWebViewCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    public void setWebFragmentListener(WebFragmentListener listener) {
        setWebViewCallback(listener);
    }

    public CommonNavView getNavigationBar() {
        return navView;
    }

    /** Shows the close button on the right of the bar. */
    public void enableCloseButton() {
        closeButtonEnabled = true;
        if (navView != null) {
            navView.setRightButton(ResourceFinder.getString("m4399_ope_close"));
        }
    }

    /** Readies a page shown on its own (not inside the user center): it gets the close button. */
    public void prepare() {
        enableCloseButton();
    }

    /** Back: the page's previous page, or closing when there is none. */
    public void handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    private void close() {
        callback.onClose(this);
    }
}
