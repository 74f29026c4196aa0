package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.ResourceFinder;

/**
 * A small waiting dialog: a spinner and a message, with a cancel button that shows only once a
 * listener for it is set. It is not dismissed by touches outside it.
 */
public class FtnnProgressDialog extends Dialog {

    private final TextView messageView;
    private final TextView cancelButton;

    public FtnnProgressDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceFinder.getLayoutId("m4399_ope_progress_dialog"));
        messageView = (TextView) findViewById(ResourceFinder.getId("progress_message"));
        cancelButton = (TextView) findViewById(ResourceFinder.getId("progress_cancel"));
        setCanceledOnTouchOutside(false);
        setMessage(message);
    }

    /** Makes a dialog with the message and shows it. */
    public static FtnnProgressDialog showDialog(Context context, String message) {
        FtnnProgressDialog dialog = new FtnnProgressDialog(context, message);
        dialog.show();
        return dialog;
    }

    /** Same as {@link #showDialog(Context, String)}. */
    public static FtnnProgressDialog createAndShow(Context context, String message) {
        return showDialog(context, message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /** Shows the cancel button; a press calls the listener. */
    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
        cancelButton.setVisibility(View.VISIBLE);
    }
}
