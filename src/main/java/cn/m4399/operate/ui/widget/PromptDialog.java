/*
 * Shows an image-and-text prompt through showPrompt, which builds and shows the dialog in one
 * call. The constructor inflates its layout by resource name and routes the confirm button, the
 * cancel button and any dialog cancel into answer. answer hands the choice to the stored callback.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.ResourceFinder;

/**
 * A prompt with a picture and a text, answered with confirm or cancel. Cancelling by Back or a
 * touch outside counts as cancel. The callback is called once.
 */
public class PromptDialog extends Dialog {

    public interface Callback {
        void onResult(boolean confirmed);
    }

    private Callback callback;

    private PromptDialog(Context context, int drawableId, String text, Callback callback) {
        super(context);
        this.callback = callback;
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceFinder.getLayoutId("m4399_ope_dialog_prompt"));
        ((ImageView) findViewById(ResourceFinder.getId("prompt_image")))
                .setImageResource(drawableId);
        ((TextView) findViewById(ResourceFinder.getId("prompt_text"))).setText(text);
        findViewById(ResourceFinder.getId("prompt_confirm")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answer(true);
                    }
                });
        findViewById(ResourceFinder.getId("prompt_cancel")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answer(false);
                    }
                });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                answer(false);
            }
        });
    }

    /**
     * Takes the callback and clears the field before dismissing, so any later click or cancel
     * finds null and does nothing; with a null callback the dialog just closes.
     */
    private void answer(boolean confirmed) {
        Callback c = callback;
        callback = null;
        dismiss();
        if (c != null) {
            c.onResult(confirmed);
        }
    }

    /** Shows the prompt. */
    public static PromptDialog showPrompt(Context context, int drawableId, String text,
            Callback callback) {
        PromptDialog dialog = new PromptDialog(context, drawableId, text, callback);
        dialog.show();
        return dialog;
    }
}
