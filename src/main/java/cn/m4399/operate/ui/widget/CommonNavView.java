/*
 * Inflates the shared bar layout into itself, keeps its four parts, and forwards left and right
 * presses to the NavListener set last. Both constructors run init first, so the child views exist
 * before the layout attribute or any setter touches them. Only setRightButton changes the right
 * button's visibility, and it only makes it visible, so once shown the button stays shown.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.ResourceFinder;

/**
 * The SDK pages' navigation bar: a left button (back arrow and a text), a title and a right text
 * button. Presses go to the {@link NavListener}. The right button is shown only with a text: the
 * view's {@code android:text} attribute in a layout, or {@link #setRightButton(String)}.
 */
public class CommonNavView extends LinearLayout {

    public interface NavListener {
        void onLeftClick();

        void onRightClick();
    }

    private View leftButton;
    private TextView leftText;
    private TextView titleView;
    private TextView rightButton;
    /**
     * Null until setNavListener is called; presses before that do nothing.
     */
    private NavListener listener;

    public CommonNavView(Context context) {
        super(context);
        init(context);
    }

    public CommonNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        // Reads only android:text from the layout tag. When it is present it becomes the right
        // button's text and shows the button, e.g. android:text="Close" gives a Close button.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        CharSequence rightText = array.getText(0);
        array.recycle();
        if (rightText != null) {
            setRightButton(rightText.toString());
        }
    }

    private void init(Context context) {
        // With attachToRoot set to true, the bar's views become children of this LinearLayout
        // itself.
        LayoutInflater.from(context).inflate(ResourceFinder.getLayoutId("m4399_ope_view_nav"),
                this, true);
        leftButton = findViewById(ResourceFinder.getId("nav_left"));
        leftText = (TextView) findViewById(ResourceFinder.getId("nav_left_text"));
        titleView = (TextView) findViewById(ResourceFinder.getId("nav_title"));
        rightButton = (TextView) findViewById(ResourceFinder.getId("nav_right"));
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at press time, so one set after init still receives
                // presses.
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });
    }

    public void setNavListener(NavListener listener) {
        this.listener = listener;
    }

    public void setLeftText(String text) {
        leftText.setText(text);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void hideLeftButton() {
        leftButton.setVisibility(View.GONE);
    }

    /** Shows the right button with the text. */
    public void setRightButton(String text) {
        rightButton.setText(text);
        rightButton.setVisibility(View.VISIBLE);
    }
}
