package com.arcsoft.hpay100.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog HPayDialogBuilder fills: a plain Dialog shown with the given style.
 */
public class HPayCustomDialog extends Dialog {

    public HPayCustomDialog(Context context, int theme) {
        super(context, theme);
    }
}
