package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that turns itself off for a while after each click, so one payment is not started
 * twice by quick taps, and turns on again afterwards unless it was made unavailable meanwhile.
 */
public class TimedEnabledButton extends Button {

    /** How long a click keeps the button off, in milliseconds. */
    private static final long CLICK_INTERVAL = 2000;

    private boolean available = true;

    private final Runnable enabler = new Runnable() {
        @Override
        public void run() {
            setEnabled(available);
        }
    };

    public TimedEnabledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the button usable or not; a usable button is off only during the click interval. */
    public void setAvailable(boolean available) {
        this.available = available;
        removeCallbacks(enabler);
        setEnabled(available);
    }

    public void setButtonEnabled(boolean enabled) {
        setAvailable(enabled);
    }

    @Override
    public boolean performClick() {
        if (!isEnabled()) {
            return false;
        }
        boolean handled = super.performClick();
        setEnabled(false);
        removeCallbacks(enabler);
        postDelayed(enabler, CLICK_INTERVAL);
        return handled;
    }
}
