package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.ResourceFinder;

/**
 * The SDK's question dialog: a title, a message and one or two buttons. With one button it is the
 * positive one; with two, the first is the negative and the second the positive one.
 */
public class DialogCommon extends Dialog {

    /** What the dialog shows. */
    public static class Params {
        public String title;
        public String message;
        public String[] buttons;
    }

    public interface OnPositiveListener {
        void onPositive();
    }

    public interface OnNegativeListener {
        void onNegative();
    }

    public DialogCommon(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceFinder.getLayoutId("m4399_ope_dialog_common"));
    }

    /**
     * Fills the dialog. A button whose listener is null only dismisses the dialog.
     */
    public void setup(Params params, final OnPositiveListener positive,
            final OnNegativeListener negative) {
        ((TextView) findViewById(ResourceFinder.getId("dialog_title"))).setText(params.title);
        ((TextView) findViewById(ResourceFinder.getId("dialog_message"))).setText(params.message);
        TextView negativeButton = (TextView) findViewById(ResourceFinder.getId("dialog_negative"));
        TextView positiveButton = (TextView) findViewById(ResourceFinder.getId("dialog_positive"));
        String[] buttons = params.buttons == null ? new String[0] : params.buttons;
        if (buttons.length >= 2) {
            negativeButton.setText(buttons[0]);
            negativeButton.setVisibility(View.VISIBLE);
            positiveButton.setText(buttons[1]);
        } else {
            negativeButton.setVisibility(View.GONE);
            if (buttons.length == 1) {
                positiveButton.setText(buttons[0]);
            }
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positive != null) {
                    positive.onPositive();
                } else {
                    dismiss();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negative != null) {
                    negative.onNegative();
                } else {
                    dismiss();
                }
            }
        });
    }
}
