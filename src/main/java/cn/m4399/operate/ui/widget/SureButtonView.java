/*
 * Stacks a centred TextView that fills the frame and a hidden centred ProgressBar. startLoading
 * and stopLoading switch between them and turn clicks off and on.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A confirm button that shows a spinner instead of its text, and takes no clicks, while loading.
 */
public class SureButtonView extends FrameLayout {

    private final TextView textView;
    private final ProgressBar progressBar;

    public SureButtonView(Context context) {
        this(context, null);
    }

    public SureButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The frame itself takes clicks, so a listener set on this view fires while it is enabled.
        setClickable(true);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void startLoading() {
        setEnabled(false);
        // INVISIBLE, not GONE, keeps the text in layout, so a wrap_content button keeps its size
        // while the spinner shows.
        textView.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    public void stopLoading() {
        progressBar.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
        // Re-enabled last, after the text is visible again.
        setEnabled(true);
    }
}
