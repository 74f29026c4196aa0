/*
 * Base of the assist-logo state machine: each state maps a gesture event to its successor in
 * nextState, returning itself when nothing changes, and the old state's onStateChanged is handed
 * the new state to update the view. It holds the logo name and the timeout lengths and task field
 * used by the timed states. It also builds the slide and fade animations those transitions play.
 */
package cn.m4399.operate.ui.widget.ball.state;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig.PopWinPosition;
import cn.m4399.operate.ui.widget.ball.AssistView;
import cn.m4399.operate.ui.widget.ball.TouchGesture.TouchEvent;

/**
 * The transform state of the assist indicator, based on State Design Pattern.
 *
 */
public abstract class LogoState {
    /**
     * Normal logo names per style; NormalState and DragState index it with mStyle, so the
     * configured style must be 0 to 3 or their constructors throw ArrayIndexOutOfBoundsException.
     */
    public static String[] LOGO_NAMES = new String[] {"m4399_ope_pop_logo_one_normal",
            "m4399_ope_pop_logo_two_normal", "m4399_ope_pop_logo_three_normal",
            "m4399_ope_pop_logo_four_normal"};

    // Customized appearance of pop win.
    protected int mStyle = OperateCenter.getInstance().getConfig().getPopLogoStyle();

    // Timeout of the hidden state.
    protected final long hideTimeout = 60 * 1000;
    // Timeout of the normal and lock-timeout states.
    protected final long lockTimeout = 3 * 1000;
    // Task posted to switch state on timeout.
    protected Runnable timeoutTask;

    /**
     * Set by each subclass constructor and passed to the view's setLogo when another state
     * switches to this one.
     */
    protected String logoName;

    /**
     * Get state name for represent the current appearance(different bitmap) of pop win logo.
     *
     * @return Name of logo.
     */
    public String getLogoName() {
        return logoName;
    }

    public void setLogoName(String logo) {
        this.logoName = logo;
    }

    /**
     * Returns the state to enter for the event; returning this means no transition.
     */
    public abstract LogoState nextState(TouchEvent event);

    /**
     * Updates the target view for the switch from this state to the given one.
     */
    public abstract void onStateChanged(AssistView target, LogoState state, Callback callback);

    /**
     * Wraps the slide in an AnimationSet with fill-after, so the logo stays half off screen after
     * sliding out, and forwards the set's end to endChecker, where callers swap the logo image.
     */
    protected Animation createSlideOutAnimation(PopWinPosition location, int widthOrHeight,
                                               final EndListener endChecker) {
        AnimationSet slideOutAnimation = new AnimationSet(true);
        Animation slideAnimation = createSlideAnimation(location, widthOrHeight);

        slideOutAnimation.addAnimation(slideAnimation);
        slideOutAnimation.setFillAfter(true);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                endChecker.onEnd();
            }
        });
        return slideOutAnimation;
    }

    /**
     * Moves toward the docked edge by half of widthOrHeight as a float: a size of 75 at POS_RIGHT
     * moves 37.5 to the right. Any position not matched, LEFT included, moves left.
     */
    private Animation createSlideAnimation(PopWinPosition location, float widthOrHeight) {
        Animation slideAnimation;
        if (location == PopWinPosition.POS_BOTTOM) {
            slideAnimation = new TranslateAnimation(0, 0, 0, widthOrHeight / 2);
        } else if (location == PopWinPosition.POS_RIGHT) {
            slideAnimation = new TranslateAnimation(0, widthOrHeight / 2, 0, 0);
        } else if (location == PopWinPosition.POS_TOP) {
            slideAnimation = new TranslateAnimation(0, 0, 0, -widthOrHeight / 2);
        } else {// PopWinPosition.POS_LEFT
            slideAnimation = new TranslateAnimation(0, -widthOrHeight / 2, 0, 0);
        }
        slideAnimation.setStartTime(3100);
        slideAnimation.setDuration(75);
        slideAnimation.setFillAfter(true);
        return slideAnimation;
    }

    /**
     * Reverses the slide from the half-size offset back to zero over 150 ms; here the halving is
     * integer division, so a size of 75 starts at 37, or -37 for TOP and LEFT, not 37.5.
     */
    protected Animation createSlideBackAnimation(PopWinPosition location, int widthOrHeight,
                                                final EndListener endChecker) {
        Animation slideBackAnimation;
        if (location == PopWinPosition.POS_BOTTOM) {
            slideBackAnimation = new TranslateAnimation(0, 0, widthOrHeight / 2, 0);
        } else if (location == PopWinPosition.POS_RIGHT) {
            slideBackAnimation = new TranslateAnimation(widthOrHeight / 2, 0, 0, 0);
        } else if (location == PopWinPosition.POS_TOP) {
            slideBackAnimation = new TranslateAnimation(0, 0, -widthOrHeight / 2, 0);
        } else {// PopWinPosition.POS_LEFT
            slideBackAnimation = new TranslateAnimation(-widthOrHeight / 2, 0, 0, 0);
        }
        slideBackAnimation.setDuration(150);
        slideBackAnimation.setFillAfter(true);
        slideBackAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                endChecker.onEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return slideBackAnimation;
    }

    /**
     * Creates the fade-out animation.
     *
     * @return Fade out animation.
     */
    public Animation createFadeAnimation() {
        // Dims from full opacity to 0.6 over 3100 ms; no fill-after is set, so the view returns to
        // full opacity when the fade ends.
        AlphaAnimation fadeAnim = new AlphaAnimation(1f, 0.6f);
        fadeAnim.setDuration(3100);
        fadeAnim.setRepeatCount(0);
        fadeAnim.reset();
        return fadeAnim;
    }

    public interface EndListener {
        void onEnd();
    }

    /**
     * Signalled by the slide transitions right after their animation starts, not when it ends.
     */
    public interface Callback {
        void onDone();
    }
}
