/*
 * Loads the activation-info page for the current game key and user-center state in a
 * CustomWebFragment. A code is returned to the caller when the page calls onRequestFinished
 * through the "native_activation_code_callback" interface. Network problems swap the web fragment
 * for a NetworkFragment with an error type: 1 when no network is available at creation or at a
 * page start, 2 when a page is still below full progress 15 seconds after it started, and 3 on a
 * proxy connection failure. Each page start replaces the previous timeout timer, and removeTimer
 * clears the timer, the task and pending handler messages together, including on destroy.
 */
package cn.m4399.operate.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.NetworkFragment;
import cn.m4399.operate.ui.fragment.WebViewCallback;
import cn.m4399.recharge.utils.helper.ResourceFinder;
import cn.m4399.recharge.utils.helper.DeviceUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取激活码的Activity
 *
 */
public class GetActivationCodeActivity extends FragmentActivity {

    /**
     * WebView
     */
    private CustomWebFragment customWebFragment;

    /**
     * URL
     */
    private String mUrl = "";

    /**
     * Time out error
     */
    private final int TIMEOUT_ERROR = 1000;

    /**
     * Timer
     */
    private Timer mTimer;

    /**
     * TimerTask
     */
    private TimerTask mTask;

    /**
     * Handler
     */
    private Handler mHandler = new Handler() {
        // The handler is created while the activity is constructed, on the main thread, so this
        // runs on the main thread and can change fragments.
        @Override
        public void handleMessage(Message msg) {
            // The timer is stopped before the error page is shown, so no further timeout can fire
            // for this page.
            if (msg.what == TIMEOUT_ERROR) {
                //关闭定时器
                removeTimer();
                //去网络失败页面
                goNetWorkErrorFragment(2);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On abort, no layout or fragment is set up.
        if (ActivityChecker.shouldAbort(this)) {
            return;
        }
        setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        setContentView(ResourceFinder.getLayoutId("m4399_ope_activity_get_activation_code"));
        // initWebViewFragment runs before the network check in both branches, so customWebFragment
        // is non-null when goNetWorkErrorFragment passes it to the NetworkFragment.
        initWebView();
    }

    @Override
    protected void onDestroy() {
        // A timer still pending must not outlive the activity.
        removeTimer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (customWebFragment != null) {
                customWebFragment.handleBack();
            }
        }
        // super.onKeyDown is never called, so default back handling is skipped; closing goes
        // through the fragment and the onClose callback.
        return false;
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        initWebViewFragment();
        if (!DeviceUtils.isNetworkAvailable(this)) {
            //网络错误处理
            goNetWorkErrorFragment(1);
        } else {
            goWebViewFragment();
        }
    }

    /**
     * 初始化webFragment
     */
    private void initWebViewFragment() {
        customWebFragment = new CustomWebFragment();
        //标题
        customWebFragment.setTitle(ResourceFinder.getString("m4399_ope_activation_get"));
        // Yields, for example, activationInfoUrl followed by "?gamekey=<key>&state=<state>", with
        // the values appended as they are.
        mUrl = ApiUrls.activationInfoUrl + "?gamekey=" + OperateContext.getInstance().getChannelInfo().getGameKey() + "&state=" + OperateContext.getInstance().getUserCenter().getState();
        // The activity itself is the bridge object; onRequestFinished is the method marked for
        // page access.
        customWebFragment.addJavascriptInterface(this, "native_activation_code_callback");
        customWebFragment.setWebViewCallback(customWebClient);
        customWebFragment.loadUrl(mUrl);
    }

    /**
     * 进入Webviewfragment
     */
    private void goWebViewFragment() {
        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
        // The web fragment is added, not replaced, into the framelayout container; the error path
        // later replaces it.
        mTransaction.add(ResourceFinder.getId("framelayout"), customWebFragment);
        mTransaction.commitAllowingStateLoss();
    }

    /**
     * CustomWebClient
     */
    private WebViewCallback customWebClient = new WebViewCallback() {

        @Override
        public void onPageStarted(final CustomWebFragment fragment, final WebView view, String url, Bitmap favicon) {
            super.onPageStarted(fragment, view, url, favicon);
            // The network is checked on every page start; on this path no timer is scheduled.
            if (!DeviceUtils.isNetworkAvailable(getBaseContext())) {
                goNetWorkErrorFragment(1);
                return;
            }
            //启动定时, 先停掉上一页的定时器
            removeTimer();
            mTimer = new Timer();
            mTask = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's background thread, so the progress check
                    // is posted to the WebView's UI thread, where WebView methods must be called.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            //停止加载，网络不佳
                            if (view.getProgress() < 100) {
                                //发送超时消息
                                Message msg = new Message();
                                msg.what = TIMEOUT_ERROR;
                                mHandler.sendMessage(msg);
                            } else {
                                //停止定时器
                                removeTimer();
                            }
                        }
                    });
                }
            };
            // The task runs once, 15000 ms after the page started.
            mTimer.schedule(mTask, 15000);
        }

        @Override
        public void onPageFinished(final CustomWebFragment fragment, final WebView view, String url) {
            super.onPageFinished(fragment, view, url);
        }

        @Override
        public void onReceivedError(CustomWebFragment fragment, WebView view, int errorCode, String description,
                                   String failingUrl) {
            super.onReceivedError(fragment, view, errorCode, description, failingUrl);
            // Only this exact description leads to error type 3; any other error gets just the
            // base callback's handling.
            if (description.equals("net::ERR_PROXY_CONNECTION_FAILED")) {
                //去网络失败页面
                goNetWorkErrorFragment(3);
            }
        }

        @Override
        public void onClose(CustomWebFragment fragment) {
            // setResult is not called here, so the caller gets the default RESULT_CANCELED.
            GetActivationCodeActivity.this.finish();
        }
    };

    /**
     * 转战为网络错误Fragment
     *
     * @param errorType 错误类型
     *              1: 没有网络
     *              2: 页面加载时间过长
     *              3: 链接不能正常打开
     */
    private void goNetWorkErrorFragment(int errorType) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        NetworkFragment fragment = new NetworkFragment();
        // The NetworkFragment receives the same web fragment that was removed from the container.
        fragment.setWebFragment(customWebFragment);
        Bundle bundle = new Bundle();
        bundle.putInt("error_type", errorType);
        bundle.putString("nav_title", ResourceFinder.getString("m4399_ope_activation_get"));
        fragment.setArguments(bundle);
        transaction.replace(ResourceFinder.getId("framelayout"), fragment);
        // commitAllowingStateLoss keeps this from throwing when it runs from a handler message or
        // web callback after the activity state was saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 移除定时器
     */
    private void removeTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        // The task is cancelled as well as the timer, so a task already handed out cannot post its
        // check again later.
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        // A null token removes every queued message and callback, so a TIMEOUT_ERROR sent just
        // before cancellation is dropped too.
        mHandler.removeCallbacksAndMessages(null);
    }

    @JavascriptInterface
    public void onRequestFinished(String code) {
        Intent intent = new Intent();
        // The page's code is returned under the "qrCode" extra with RESULT_OK.
        intent.putExtra("qrCode", code);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
