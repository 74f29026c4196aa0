/*
 * Hosts one fragment picked by the integer "fragment_type" extra and built by
 * PagerView.createFragment from the same extras bundle, placed in the frag_content container. The
 * theme is chosen from that type before the window is created. When the "is_ban_close" extra is
 * true, back presses and touches outside the decor view's hit rectangle are consumed, so the user
 * cannot dismiss the window those ways.
 */
package cn.m4399.operate.ui.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.data.PagerView;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.recharge.utils.helper.ResourceFinder;

/**
 * 根据 fragment_type 加载对应Fragment的通用Activity。
 */
public class CommonActivity extends FragmentActivity {

    private int fragmentType;
    private int fragmentContainerId;

    private boolean isBanClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Bundle bundle = getIntent().getExtras();
        // A missing extra gives -1, which is passed unchanged to PagerView.createFragment.
        fragmentType = bundle.getInt("fragment_type", -1);
        // setTheme has to run before super.onCreate for the window to use it; type 4 gets a
        // full-screen light theme and every other type gets the m4399ActivityTheme style.
        if (fragmentType == 4) {
            setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        } else {
            setTheme(ResourceFinder.getStyleId("m4399ActivityTheme"));
        }
        super.onCreate(savedInstanceState);
        // When the checker says to abort, no layout or fragment is set up.
        if (ActivityChecker.shouldAbort(this)) {
            return;
        }
        setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        fragmentContainerId = ResourceFinder.getId("frag_content");
        setContentView(ResourceFinder.getLayoutId("m4399_ope_common_activity"));
        // Defaults to false, which leaves back and outside touches working normally.
        isBanClose = bundle.getBoolean("is_ban_close", false);
        FragmentTransaction mFragTransaction = getSupportFragmentManager().beginTransaction();
        mFragTransaction.replace(fragmentContainerId,
                PagerView.createFragment(fragmentType, bundle));
        // commitAllowingStateLoss does not throw if the activity state has already been saved.
        mFragTransaction.commitAllowingStateLoss();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the activity stays open; other keys get the
        // default handling.
        if (isBanClose && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect rect = new Rect();
        // The hit rectangle is in the parent's coordinates and the touch point is truncated to
        // ints; for example, with a rectangle of (0,0)-(500,800), a touch at (600.7, 100) tests
        // x=600, falls outside, and is swallowed when closing is banned.
        getWindow().getDecorView().getHitRect(rect);
        boolean isContains = rect.contains((int) ev.getX(), (int) ev.getY());
        if (isBanClose && !isContains) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

}
