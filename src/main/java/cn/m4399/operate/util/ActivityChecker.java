package cn.m4399.operate.util;

import android.app.Activity;

import cn.m4399.operate.OperateCenter;

/**
 * Guards the SDK's screens: a screen cannot work without the game's config (for instance when
 * the process was killed and Android restores an SDK Activity), so it is finished.
 */
public class ActivityChecker {

    /**
     * True when the Activity is gone or the SDK has no config; in the latter case the Activity is
     * finished.
     */
    public static boolean shouldAbort(Activity activity) {
        if (activity == null) {
            return true;
        }
        if (OperateCenter.getInstance().getConfig() == null) {
            activity.finish();
            return true;
        }
        return false;
    }

    public static boolean shouldFinish(Activity activity) {
        return shouldAbort(activity);
    }

    public static boolean isUnavailable(Activity activity) {
        return shouldAbort(activity);
    }
}
