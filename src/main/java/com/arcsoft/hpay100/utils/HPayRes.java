package com.arcsoft.hpay100.utils;

import android.content.Context;

/**
 * Looks up the library's resources by name in the host application's package, so the library
 * needs no generated R class of its own.
 */
public class HPayRes {

    /**
     * @param type resource type, e.g. "id", "layout", "style", "dimen", "string"
     * @return the resource id, or 0 when the application has no such resource
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The customer-service hotline number, from the string resource hpay_kf_phone.
     */
    public static String getKfPhone(Context context) {
        return context.getString(getIdByName(context, "string", "hpay_kf_phone"));
    }
}
