/*
 * Models the logo shown fully at its docked position. setListener posts a Timeout after
 * lockTimeout (3000 ms), which nextState turns into HideState and onStateChanged into a half
 * slide-out. A drag goes to DragState, and a long press shows the lock prompt and enters
 * LockTimeoutState. A click or any other event keeps this instance.
 */
package cn.m4399.operate.ui.widget.ball.state;

import android.os.Handler;
import android.view.animation.Animation;

import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.ui.widget.ball.AssistView;
import cn.m4399.operate.ui.widget.ball.TouchGesture;
import cn.m4399.operate.ui.widget.ball.TouchGesture.TouchEvent;
import cn.m4399.operate.ui.widget.ball.TouchTarget;
import cn.m4399.operate.utils.MessageUtils;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * The state where the {@link AssistView} is neither hidden at the screen edge nor dragged.
 *
 */
public class NormalState extends LogoState implements TouchTarget {

    public NormalState() {
        setLogoName(LOGO_NAMES[mStyle]);
    }

    @Override
    public void onStateChanged(final AssistView target, final LogoState state, Callback callback) {
        // The hide logo is set only after the slide-out ends, so the normal image is what slides;
        // callback runs as soon as the slide starts.
        if (state instanceof HideState) {
            // Hide logo by animation.
            Animation slideOutAnimation = createSlideOutAnimation(target.getPosition().toPopWinPosition(),
                    target.getSize(), new EndListener() {
                        @Override
                        public void onEnd() {
                            target.setLogo(state.getLogoName());
                        }
                    });
            target.playAnimation(slideOutAnimation);
            callback.onDone();
        } else if (state instanceof LockTimeoutState) {
            // No animation here: the switch to the lock logo is immediate.
            target.cancelPendingTasks();
            target.setLogo(state.getLogoName());
        } else {
            Logger.log("assist not change");
        }
    }

    @Override
    public LogoState nextState(TouchEvent event) {
        switch (event) {
            case Click:
                return this;
            case Drag:
                return new DragState();
            case LongPress:
                // Unlike the locked states, this prompt is shown on every long press, not gated by
                // shouldShowLockPrompt.
                MessageUtils.showMessage(
                        OperateContext.getInstance().getConfig().getContext(),
                        ResourceUtils.getString("m4399_ope_pop_lock_touch_prompt"));
                return new LockTimeoutState();
            case Timeout:
                return new HideState();
            default:
                return this;
        }
    }

    /**
     * The task is kept in timeoutTask. When it fires with a listener, it sends Timeout and then
     * removes any further posts of itself still queued on handler, so a doubled post sends only
     * one Timeout.
     */
    @Override
    public void setListener(final TouchGesture.Listener listener, final Handler handler) {
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEvent(TouchGesture.TouchEvent.Timeout);
                    handler.removeCallbacks(this);
                }
            }
        };

        handler.postDelayed(timeoutTask, lockTimeout);
    }
}
