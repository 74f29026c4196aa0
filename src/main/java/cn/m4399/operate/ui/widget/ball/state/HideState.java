/*
 * Models the logo left half off screen by NormalState's slide-out. nextState maps a touch to
 * NormalState, a drag to DragState, a long press to LockTimeoutState, and the Timeout event,
 * posted by setListener after hideTimeout (60 000 ms), to LockState. onStateChanged then updates
 * the view for the chosen state.
 */
package cn.m4399.operate.ui.widget.ball.state;

import android.os.Handler;
import android.view.animation.Animation;

import cn.m4399.operate.ui.widget.ball.AssistView;
import cn.m4399.operate.ui.widget.ball.TouchGesture;
import cn.m4399.operate.ui.widget.ball.TouchGesture.TouchEvent;
import cn.m4399.operate.ui.widget.ball.TouchTarget;

/**
 * In this state the logo is mostly hidden; it changes on user touches and timeouts.
 *
 */
public class HideState extends LogoState implements TouchTarget {

    public HideState() {
        setLogoName("m4399_ope_pop_logo_hide");
    }

    @Override
    public LogoState nextState(TouchEvent event) {
        switch (event) {
            case Touch:
                return new NormalState();
            case Drag:
                return new DragState();
            case LongPress:
                return new LockTimeoutState();
            case Timeout:
                return new LockState();
            default:
                return this;
        }
    }

    /**
     * Only moves to LockState or NormalState change the view; for any other new state nothing is
     * drawn and callback is not called.
     */
    @Override
    public void onStateChanged(final AssistView target, final LogoState state, Callback callback) {
        if (state instanceof LockState) {
            target.setLogo(state.getLogoName());
        } else if (state instanceof NormalState) {
            target.setLogo(state.getLogoName());
            // Show logo by animation.
            Animation showAnimation = createSlideBackAnimation(target.getPosition().toPopWinPosition(),
                    target.getSize(), new EndListener() {
                        @Override
                        public void onEnd() {
                            target.playAnimation(createFadeAnimation());
                        }
                    });
            target.playAnimation(showAnimation);
            // Runs as soon as the slide starts, not when the slide or the fade that follows it
            // ends.
            callback.onDone();
        }
    }

    /**
     * Keeps the task in the shared timeoutTask field and posts it once; with a null listener the
     * task fires without effect.
     */
    @Override
    public void setListener(final TouchGesture.Listener listener, Handler handler) {
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEvent(TouchGesture.TouchEvent.Timeout);
                }
            }
        };
        handler.postDelayed(timeoutTask, hideTimeout);
    }
}
