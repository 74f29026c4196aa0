/*
 * Models the locked logo, which has no timer of its own. A touch shows the lock prompt only while
 * the settings still ask for it, then records it as shown. A long press shows the unlock message
 * and returns NormalState, whose switch slides the logo back in and fades it.
 */
package cn.m4399.operate.ui.widget.ball.state;

import android.view.animation.Animation;

import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.ui.widget.ball.AssistView;
import cn.m4399.operate.ui.widget.ball.TouchGesture.TouchEvent;
import cn.m4399.operate.utils.MessageUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * The lock state of assist pop win logo. The logo stays locked until the user unlocks it
 * by a long press on the logo.
 *
 */
public class LockState extends LogoState {

    public LockState() {
        setLogoName("m4399_ope_pop_logo_lock");
    }

    /**
     * Only the unlock to NormalState is animated: the normal logo is set first, slid back over 150
     * ms, then faded by the new state's fade; callback runs right after the slide starts.
     */
    @Override
    public void onStateChanged(final AssistView target, final LogoState state, Callback callback) {
        if (state instanceof NormalState) {
            target.setLogo(state.getLogoName());
            Animation slideBackAnimation = createSlideBackAnimation(target.getPosition().toPopWinPosition(),
                    target.getSize(), new EndListener() {
                        @Override
                        public void onEnd() {
                            target.playAnimation(state.createFadeAnimation());
                        }
                    });
            target.playAnimation(slideBackAnimation);
            callback.onDone();
        }
    }

    @Override
    public LogoState nextState(TouchEvent event) {
        // Drag, Click, Drop and Timeout keep this same instance, so the lock holds until a long
        // press.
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
        }
        return this;
    }
}
