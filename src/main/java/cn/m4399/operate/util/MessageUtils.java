package cn.m4399.operate.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user, shown as toasts. {@link ToastUtils} and
 * {@code cn.m4399.operate.utils.MessageUtils} are other names for it.
 */
public class MessageUtils {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        showMessage(context, message);
    }
}
