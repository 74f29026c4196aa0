package cn.m4399.recharge.utils.common;

import android.util.Log;

/**
 * The SDK's log, tagged "m4399SDK". Messages with arguments are {@link String#format} patterns;
 * a message without arguments is written as it is.
 */
public class Logger {

    private static final String TAG = "m4399SDK";

    private static String text(String format, Object... args) {
        return args.length == 0 ? String.valueOf(format)
                : String.format(format, args);
    }

    public static void log(String format, Object... args) {
        d(format, args);
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, text(format, args));
    }

    public static void debug(String format, Object... args) {
        d(format, args);
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, text(format, args));
    }

    public static void info(String format, Object... args) {
        i(format, args);
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, text(format, args));
    }

    public static void warn(String format, Object... args) {
        w(format, args);
    }
}
