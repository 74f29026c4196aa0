package cn.m4399.operate.ui.widget.ball;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.m4399.operate.OperateCenterConfig.PopWinPosition;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.widget.ball.TouchGesture.TouchEvent;
import cn.m4399.operate.ui.widget.ball.state.LogoState;
import cn.m4399.operate.ui.widget.ball.state.NormalState;
import cn.m4399.recharge.utils.common.ResourceFinder;

/**
 * The floating assist logo, laid over the game Activity's content. Its touches go through
 * {@link TouchGesture}; each gesture event asks the current {@link LogoState} for the next state,
 * lets the old state change the view, and arms the new state's timeout. A click on the normal
 * logo opens the user center; a drop docks the logo at the nearest edge of the content.
 */
public class AssistView extends FrameLayout {

    private static final int SIZE_DP = 48;

    private final ImageView logo;
    private final TouchGesture gesture = new TouchGesture();
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private final Position position;
    private final int size;
    private LogoState state;

    /** The states call back once a switch has started; the view needs nothing then. */
    private static final LogoState.Callback NO_CALLBACK = new LogoState.Callback() {
        @Override
        public void onDone() {
        }
    };

    private final TouchGesture.Listener listener = new TouchGesture.Listener() {
        @Override
        public boolean onEvent(TouchEvent event) {
            return onGesture(event);
        }
    };

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            gesture.onLongPress();
        }
    };

    public AssistView(Context context, Position position) {
        super(context);
        this.position = position;
        size = (int) (SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        logo = new ImageView(context);
        // The logo takes the down event, so the moves that follow pass onInterceptTouchEvent.
        logo.setClickable(true);
        addView(logo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setLayoutParams(position.toLayoutParams(size));
        gesture.setListener(listener, timeoutHandler);
        state = new NormalState();
        setLogo(state.getLogoName());
        armTimeout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(longPress);
        }
        boolean dragging = gesture.onInterceptTouchEvent(ev);
        if (dragging) {
            removeCallbacks(longPress);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gesture.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(longPress);
        cancelPendingTasks();
    }

    private boolean onGesture(TouchEvent event) {
        if (event == TouchEvent.Drag) {
            moveTo(event.getX(), event.getY());
        } else if (event == TouchEvent.Drop) {
            dockNear(event.getX(), event.getY());
        }
        LogoState next = state.nextState(event);
        if (next == state) {
            if (event == TouchEvent.Click && state instanceof NormalState) {
                openUserCenter();
                return true;
            }
            return false;
        }
        cancelPendingTasks();
        state.onStateChanged(this, next, NO_CALLBACK);
        state = next;
        armTimeout();
        return true;
    }

    private void armTimeout() {
        if (state instanceof TouchTarget) {
            ((TouchTarget) state).setListener(listener, timeoutHandler);
        }
    }

    private void openUserCenter() {
        OperateContext.getInstance().getChannel().hide();
        getContext().startActivity(new Intent(getContext(), UserCenterActivity.class));
    }

    /** Follows the finger: the logo's centre goes to the given screen point. */
    private void moveTo(int rawX, int rawY) {
        int[] origin = parentOrigin();
        LayoutParams params = new LayoutParams(size, size, Gravity.LEFT | Gravity.TOP);
        params.leftMargin = rawX - origin[0] - size / 2;
        params.topMargin = rawY - origin[1] - size / 2;
        setLayoutParams(params);
    }

    /** Docks the logo at the edge of the content nearest to the given screen point. */
    private void dockNear(int rawX, int rawY) {
        View parent = (View) getParent();
        int[] origin = parentOrigin();
        int x = rawX - origin[0];
        int y = rawY - origin[1];
        int width = parent.getWidth();
        int height = parent.getHeight();
        int nearest = Math.min(Math.min(x, width - x), Math.min(y, height - y));
        if (nearest == x) {
            position.dockAt(PopWinPosition.POS_LEFT, clamp(y - size / 2, height - size));
        } else if (nearest == width - x) {
            position.dockAt(PopWinPosition.POS_RIGHT, clamp(y - size / 2, height - size));
        } else if (nearest == y) {
            position.dockAt(PopWinPosition.POS_TOP, clamp(x - size / 2, width - size));
        } else {
            position.dockAt(PopWinPosition.POS_BOTTOM, clamp(x - size / 2, width - size));
        }
        setLayoutParams(position.toLayoutParams(size));
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    private int[] parentOrigin() {
        int[] origin = new int[2];
        ((View) getParent()).getLocationOnScreen(origin);
        return origin;
    }

    /** Hides the logo and stops its timeouts. */
    void hideLogo() {
        cancelPendingTasks();
        setVisibility(GONE);
    }

    /** Shows the logo again in the state it had, with that state's timeout. */
    void showLogo() {
        setVisibility(VISIBLE);
        cancelPendingTasks();
        armTimeout();
    }

    public Position getPosition() {
        return position;
    }

    /** The logo's width and height, in pixels. */
    public int getSize() {
        return size;
    }

    /** Shows the drawable of the given name. */
    public void setLogo(String name) {
        logo.setImageResource(ResourceFinder.getDrawableId(name));
    }

    public void playAnimation(Animation animation) {
        startAnimation(animation);
    }

    /** Drops the timeouts the states posted. */
    public void cancelPendingTasks() {
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Where the logo sits: the edge of the content it is docked at and its distance along that
     * edge from the edge's top or left end (centred until the logo is first dropped).
     */
    public static class Position {
        private PopWinPosition edge;
        private int offset = -1;

        public Position(PopWinPosition edge) {
            this.edge = edge == null ? PopWinPosition.POS_LEFT : edge;
        }

        public PopWinPosition toPopWinPosition() {
            return edge;
        }

        void dockAt(PopWinPosition edge, int offset) {
            this.edge = edge;
            this.offset = offset;
        }

        LayoutParams toLayoutParams(int size) {
            LayoutParams params = new LayoutParams(size, size);
            boolean upright = edge == PopWinPosition.POS_LEFT || edge == PopWinPosition.POS_RIGHT;
            int side;
            if (edge == PopWinPosition.POS_LEFT) {
                side = Gravity.LEFT;
            } else if (edge == PopWinPosition.POS_RIGHT) {
                side = Gravity.RIGHT;
            } else if (edge == PopWinPosition.POS_TOP) {
                side = Gravity.TOP;
            } else {
                side = Gravity.BOTTOM;
            }
            if (offset < 0) {
                params.gravity = side | (upright ? Gravity.CENTER_VERTICAL : Gravity.CENTER_HORIZONTAL);
            } else if (upright) {
                params.gravity = side | Gravity.TOP;
                params.topMargin = offset;
            } else {
                params.gravity = side | Gravity.LEFT;
                params.leftMargin = offset;
            }
            return params;
        }
    }
}
