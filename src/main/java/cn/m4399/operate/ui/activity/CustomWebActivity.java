/*
 * Shows a CustomWebFragment inside a LinearLayout built in code. The fragment loads the
 * "custom.web.url" extra under the "custom.web.title" extra, or under a string resource when that
 * extra is absent. The activity finishes when the ComplaintsJSHandler, exposed to the page as
 * "CommitComplaintsSuccess", calls onCommitSuccess, or when the fragment's close callback fires.
 * Back presses go to the fragment instead of the default handling.
 */
package cn.m4399.operate.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.control.accountcenter.ComplaintsJSHandler;
import cn.m4399.operate.control.accountcenter.OnCommitListener;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.WebViewCallback;
import cn.m4399.recharge.utils.helper.ResourceFinder;
import cn.m4399.recharge.utils.helper.Logger;

/**
 * 显示自定义WEB页面的内置窗口
 */
public class CustomWebActivity extends FragmentActivity {

    /**
     * The id given to the code-built layout, so the fragment transaction can find its container.
     */
    private int layoutId = 0x43990001;

    private String webUrl;
    CustomWebFragment webFragment = null;
    private String webTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window to keep the focused field visible when the keyboard opens,
        // rather than resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        webTitle = this.getIntent().getStringExtra("custom.web.title");
        // The title is read before this check; on abort, no content view or fragment is created.
        if (ActivityChecker.shouldAbort(this)) {
            return;
        }
        setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        LinearLayout layout = new LinearLayout(this);
        layout.setId(layoutId);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        webFragment = new CustomWebFragment();
        // A null title falls back to the m4399_ope_game_store string.
        if (webTitle != null) {
            webFragment.setTitle(webTitle);
        } else {
            webFragment.setTitle(ResourceFinder.getString("m4399_ope_game_store"));
        }
        ComplaintsJSHandler jsHandler = new ComplaintsJSHandler();
        webFragment.addJavascriptInterface(jsHandler, "CommitComplaintsSuccess");
        // The listener is set on the same handler object that was just registered with the
        // fragment, so the page's commit reaches this activity.
        jsHandler.setListener(new OnCommitListener() {
            @Override
            public void onCommitSuccess() {
                CustomWebActivity.this.finish();
            }
        });
        webUrl = this.getIntent().getStringExtra("custom.web.url");
        Logger.debug("title: %s, url: %s", webTitle, webUrl);
        webFragment.setUrl(webUrl);
        webFragment.setWebViewCallback(new WebViewCallback() {
            @Override
            public void onClose(CustomWebFragment fragment) {
                super.onClose(fragment);
                CustomWebActivity.this.finish();
            }
        });
        webFragment.prepare();
        // Plain commit is used here, unlike the state-loss variant in the other activities.
        getSupportFragmentManager().beginTransaction().add(layoutId, webFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webFragment != null) {
                // The fragment decides what back does, for example going back in history or
                // closing.
                webFragment.handleBack();
            }
        }
        // super.onKeyDown is never called for any key, so the activity's default back handling is
        // skipped and closing is left to the fragment.
        return false;
    }

    public void finish() {
        super.finish();
    }

}
