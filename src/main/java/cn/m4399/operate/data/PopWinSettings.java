package cn.m4399.operate.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the floating assist logo kept in the application's preferences: whether the prompt
 * shown on touching a locked logo has been shown already (it is shown once).
 */
public class PopWinSettings {

    private static final String PREFS_NAME = "m4399_ope_pop_win";
    private static final String KEY_LOCK_PROMPT_SHOWN = "lock_prompt_shown";

    private final SharedPreferences preferences;

    public PopWinSettings(Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean shouldShowLockPrompt() {
        return !preferences.getBoolean(KEY_LOCK_PROMPT_SHOWN, false);
    }

    public void setLockPromptShown() {
        preferences.edit().putBoolean(KEY_LOCK_PROMPT_SHOWN, true).apply();
    }
}
