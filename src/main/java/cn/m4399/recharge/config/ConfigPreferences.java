package cn.m4399.recharge.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.data.OperateContext;

/** The pay channel the player chose last, kept in the SDK's preferences. */
public final class ConfigPreferences {
    private static final String FILE = "m4399_rec_config";
    private static final String KEY_FLAG = "channel_saved";
    private static final String KEY_CHANNEL = "saved_channel";

    private ConfigPreferences() {
    }

    private static SharedPreferences preferences() {
        return OperateContext.get().getContext()
                .getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** 1 once a channel was saved, 0 before. */
    public static int getSavedFlag() {
        return preferences().getInt(KEY_FLAG, 0);
    }

    /** The saved channel id, -1 when none. */
    public static int getSavedChannel() {
        return preferences().getInt(KEY_CHANNEL, -1);
    }

    public static void saveChannel(int id) {
        preferences().edit().putInt(KEY_FLAG, 1).putInt(KEY_CHANNEL, id).apply();
    }
}
