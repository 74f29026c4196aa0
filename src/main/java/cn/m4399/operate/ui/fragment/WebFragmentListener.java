package cn.m4399.operate.ui.fragment;

/** Another name for {@link WebViewCallback}. */
public abstract class WebFragmentListener extends WebViewCallback {
}
