/*
 * Device queries: network availability is passed on to NetworkUtils, and the legacy check compares
 * the running API level with KitKat's.
 */
package cn.m4399.recharge.utils.helper;

import android.content.Context;
import android.os.Build;

import cn.m4399.recharge.utils.common.NetworkUtils;

public class DeviceUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /** True before Android 4.4 (KitKat). */
    public static boolean isLegacySdk() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }
}
