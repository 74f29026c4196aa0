package cn.m4399.operate.util;

import android.content.Context;

/** Another name for {@link MessageUtils#showMessage(Context, String)}. */
public class ToastUtils {

    public static void show(Context context, String message) {
        MessageUtils.showMessage(context, message);
    }
}
