package cn.m4399.recharge.core;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.data.OperateContext;

/**
 * The last phone number an SMS payment succeeded with, kept in the preferences so the confirm
 * page can fill it in next time.
 */
public class PhoneCache {

    private static final String PREFERENCES = "m4399_rec_phone_cache";
    private static final String KEY_PHONE = "phone";

    private static SharedPreferences preferences() {
        return OperateContext.getInstance().getContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getPhone() {
        return preferences().getString(KEY_PHONE, "");
    }

    public static void setPhone(String phone) {
        preferences().edit().putString(KEY_PHONE, phone).apply();
    }
}
