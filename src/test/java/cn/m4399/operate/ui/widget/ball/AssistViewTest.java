/*
 * Tests the floating logo that login adds to the game's content view. A tap opens the user center,
 * a drag docks the logo at the nearest side, a long press toggles a lock, and idle time first
 * hides it and later locks it. Touches go straight to dispatchTouchEvent at the current uptime.
 * Time moves only through idle, and because the choreographer is paused, animations and delayed
 * posts both follow that clock, so each timed state is reached in a known order.
 */
package cn.m4399.operate.ui.widget.ball;

import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.concurrent.TimeUnit;

import cn.m4399.operate.OperateCenterConfig.PopWinPosition;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.recharge.utils.common.ResourceFinder;
import cn.m4399.testing.SdkTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AssistViewTest extends SdkTestBase {

    /**
     * The AssistView found among the content view's children; it stays null if none is there.
     */
    private AssistView logo;

    @Before
    public void showLogo() {
        // Animation frames follow the clock instead of running to their end on each idle.
        ShadowChoreographer.setPaused(true);
        // The login callback does nothing; logging in is what places the logo in the content view.
        initSdk().login(game, (hasLogin, code, user) -> { });
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AssistView) {
                logo = (AssistView) content.getChildAt(i);
            }
        }
        idle(50); // a frame lays the logo out
        // Clears earlier starts, so each test sees only the activities started by its own touches.
        shadowOf(game).clearNextStartedActivities();
    }

    @Test
    public void clickOpensUserCenterWhileTheLogoHides() {
        tap();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), started.getComponent().getClassName());
        // The logo is hidden while the center is open and comes back only when onCenterClosed is
        // called.
        assertEquals(View.GONE, logo.getVisibility());
        OperateContext.get().getUserCenterCallback().onCenterClosed();
        assertEquals(View.VISIBLE, logo.getVisibility());
    }

    @Test
    public void dropDocksAtTheNearestEdge() {
        View content = (View) logo.getParent();
        int[] at = new int[2];
        content.getLocationOnScreen(at);
        int w = content.getWidth();
        int y = at[1] + content.getHeight() / 2; // touches carry screen coordinates here
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, at[0] + w - 60, y);
        touch(MotionEvent.ACTION_MOVE, at[0] + w - 50, y);
        FrameLayout.LayoutParams dragged = (FrameLayout.LayoutParams) logo.getLayoutParams();
        // While dragging, the logo is centred on the finger: with content 480 wide and a logo size
        // of 40, the left margin is 480 - 50 - 20 = 410.
        assertEquals(w - 50 - logo.getSize() / 2, dragged.leftMargin);
        // Releasing 40 px from the right edge docks the logo right, centred vertically, and a drag
        // never counts as a click.
        touch(MotionEvent.ACTION_UP, at[0] + w - 40, y);
        assertEquals(PopWinPosition.POS_RIGHT, logo.getPosition().toPopWinPosition());
        FrameLayout.LayoutParams docked = (FrameLayout.LayoutParams) logo.getLayoutParams();
        assertEquals(Gravity.RIGHT | Gravity.TOP, docked.gravity);
        assertEquals(content.getHeight() / 2 - logo.getSize() / 2, docked.topMargin);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void longPressLocksAndUnlocks() {
        longPress();
        assertLogo("m4399_ope_pop_logo_lock");
        idle(3000);
        int toasts = ShadowToast.shownToastCount();
        tap();
        tap();
        // Touching the locked logo prompts once and opens nothing.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(OperateContext.get().getPopWinSettings().shouldShowLockPrompt());
        assertNull(shadowOf(game).getNextStartedActivity());
        // A second long press unlocks the logo, shows the unlock prompt and restores the normal
        // image, after which a tap opens the center again.
        longPress();
        assertEquals(ResourceFinder.getString("m4399_ope_pop_unlock_prompt"),
                ShadowToast.getTextOfLatestToast());
        assertLogo("m4399_ope_pop_logo_one_normal");
        tap();
        assertTrue(shadowOf(game).getNextStartedActivity() != null);
    }

    @Test
    public void idleLogoHidesThenLocks() {
        // After 3 s idle the logo hides.
        idle(3000);
        tap(); // the touch brings the hidden logo back instead of clicking
        assertNull(shadowOf(game).getNextStartedActivity());
        // A further 63 s of idle ends with the lock image, and taps then open nothing.
        idle(3000);
        idle(60000);
        assertLogo("m4399_ope_pop_logo_lock");
        tap();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    private void assertLogo(String name) {
        ImageView image = (ImageView) logo.getChildAt(0);
        // Compares the resource the child image's drawable was created from, not the bitmaps.
        assertEquals(ResourceFinder.getDrawableId(name),
                shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
    }

    private void longPress() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // Holding for 1000 ms of clock time is long enough to count as a long press.
        idle(1000);
        touch(MotionEvent.ACTION_UP, 10, 10);
    }

    private void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void touch(int action, int x, int y) {
        // Down time and event time are both now, so the press length comes only from the idle
        // calls made between down and up.
        long now = SystemClock.uptimeMillis();
        logo.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
