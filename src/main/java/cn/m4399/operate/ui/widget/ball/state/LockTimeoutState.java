/*
 * Models the short locked phase right after a long press on the normal logo. setListener posts a
 * Timeout after lockTimeout (3000 ms), which nextState turns into LockState, and onStateChanged
 * slides the logo half out at its edge. A long press before that unlocks back to NormalState. A
 * touch shows the lock prompt while the settings still ask for it.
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
 * Locked state entered by a long press. It turns into {@link LockState} after a timeout,
 * unless the user unlocks it by another long press.
 *
 */
public class LockTimeoutState extends LogoState implements TouchTarget {

    public LockTimeoutState() {
        setLogoName("m4399_ope_pop_logo_lock");
    }

    /**
     * The lock logo is set only when the slide-out ends, and the fill-after set keeps the shifted
     * position; callback runs immediately after the slide starts.
     */
    @Override
    public void onStateChanged(final AssistView target, final LogoState state, Callback callback) {
        if (state instanceof LockState) {
            Animation slideOutAnimation = createSlideOutAnimation(target.getPosition().toPopWinPosition(),
                    target.getSize(), new EndListener() {
                        @Override
                        public void onEnd() {
                            target.setLogo(state.getLogoName());
                        }
                    });
            target.playAnimation(slideOutAnimation);
            callback.onDone();
        } else if (state instanceof NormalState) {
            target.setLogo(state.getLogoName());
            target.playAnimation(createFadeAnimation());
        } else {
            Logger.log("assist not change");
        }
    }

    @Override
    public LogoState nextState(TouchEvent event) {
        // Drag, Click and Drop fall through to return this, so the lock stays while the timer
        // runs.
        switch (event) {
            case Touch:
                if (OperateContext.getInstance().getConfig().getPopWinSettings().shouldShowLockPrompt()) {
                    MessageUtils.showMessage(
                            OperateContext.getInstance().getConfig().getContext(),
                            ResourceUtils.getString("m4399_ope_pop_lock_touch_prompt")
                    );
                    OperateContext.getInstance().getConfig().getPopWinSettings().setLockPromptShown();
                }
                break;
            case LongPress:
                MessageUtils.showMessage(
                        OperateContext.getInstance().getConfig().getContext(),
                        ResourceUtils.getString("m4399_ope_pop_unlock_prompt")
                );
                return new NormalState();
            case Timeout:
                return new LockState();
        }
        return this;
    }

    /**
     * Unlike NormalState and HideState, this task is posted directly rather than through
     * timeoutTask; with a null listener it fires without effect.
     */
    @Override
    public void setListener(final TouchGesture.Listener listener, Handler handler) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEvent(TouchGesture.TouchEvent.Timeout);
                }
            }
        }, lockTimeout);
    }
}
