package com.arcsoft.hpay100.utils;

import android.util.Log;

/**
 * Debug output of the library.
 */
public class DebugLog {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
