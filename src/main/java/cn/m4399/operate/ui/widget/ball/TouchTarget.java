package cn.m4399.operate.ui.widget.ball;

import android.os.Handler;

/**
 * Something that reports {@link TouchGesture.TouchEvent}s to a listener: the gesture reader, and
 * the logo states that post their timeouts on the given handler.
 */
public interface TouchTarget {
    void setListener(TouchGesture.Listener listener, Handler handler);
}
