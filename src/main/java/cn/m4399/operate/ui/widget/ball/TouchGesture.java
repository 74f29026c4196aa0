package cn.m4399.operate.ui.widget.ball;

import android.os.Handler;
import android.view.MotionEvent;

/**
 * Turns basic touch events into gesture events for a {@link Listener}.
 *
 */
public class TouchGesture implements TouchTarget {
    // Touch position offset beyond which a move starts dragging.
    private final int touchSlop = 35;

    // Mark if is drag mode
    private boolean dragging;
    // Mark if the touch event handled
    private boolean touchHandled;

    private float mLastMotionX;
    private float mLastMotionY;

    private Listener listener;

    /**
     * Called while view touch event occurs.
     */
    public interface Listener {
        boolean onEvent(TouchEvent event);
    }

    /**
     * Each constant is one shared instance, so withPosition overwrites the coordinates seen by
     * every holder; events sent without it carry the last position set.
     */
    public enum TouchEvent {
        Click, Touch, Drag, Drop, LongPress, Timeout;

        int x;
        int y;

        public TouchEvent withPosition(int xx, int yy) {
            x = xx;
            y = yy;
            return this;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

    /**
     * The handler argument is not used here.
     */
    @Override
    public void setListener(Listener listener, Handler delayedHandler) {
        this.listener = listener;
    }

    protected boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_OUTSIDE) {
            return false;
        }
        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started.
                mLastMotionX = x;
                mLastMotionY = y;
                // A listener returning true for Touch suppresses the Click on release.
                touchHandled = listener.onEvent(TouchEvent.Touch);
                break;
            case MotionEvent.ACTION_MOVE:
                final float dx = x - mLastMotionX;
                final float dy = y - mLastMotionY;
                // Start dragging if touch position greater than touch slop.
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release on the view clicks; a cancelled touch does not.
                if (dragging) {
                    listener.onEvent(TouchEvent.Drop);
                } else if (!touchHandled && action == MotionEvent.ACTION_UP) {
                    listener.onEvent(TouchEvent.Click);
                }
                break;
        }
        // Returning true once dragging lets the moves that follow reach onTouchEvent.
        return dragging;
    }

    protected boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // Raw screen coordinates, truncated to whole pixels.
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                listener.onEvent(TouchEvent.Drag.withPosition(x, y));
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled drag also ends, dropping the logo where it was.
                dragging = false;
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                listener.onEvent(TouchEvent.Drop.withPosition(x, y));
                break;
            }
            default:
                break;
        }
        return false;
    }

    protected void onLongPress() {
        // A handled long press also suppresses the Click on release.
        touchHandled = listener.onEvent(TouchEvent.LongPress);
    }
}
