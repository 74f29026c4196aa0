package cn.m4399.operate.ui.widget.ball.state;

import cn.m4399.operate.ui.widget.ball.AssistView;
import cn.m4399.operate.ui.widget.ball.TouchGesture.TouchEvent;

/**
 * The dragging state of assist window, means that the {@link AssistView} is being dragged.
 * Once the logo is dropped, it switches to the normal state.
 *
 */
public class DragState extends LogoState {

    public DragState() {
        setLogoName(LOGO_NAMES[mStyle]);
    }

    @Override
    public LogoState nextState(TouchEvent event) {
        switch (event) {
            case Drag:
                // Each move yields a new instance so onStateChanged sees a DragState and refreshes
                // the logo.
                return new DragState();
            case Drop:
                return new NormalState();
        }
        // Any other event, Timeout included, keeps dragging.
        return this;
    }

    @Override
    public void onStateChanged(AssistView target, LogoState state, Callback callback) {
        if (state instanceof NormalState) {
            // On drop the logo fades to 60% without changing image.
            target.playAnimation(createFadeAnimation());
        } else if (state instanceof DragState) {
            target.setLogo(getLogoName());
        }
    }
}
