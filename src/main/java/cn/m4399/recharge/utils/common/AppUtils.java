package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static boolean isQqInstalled(Context context) {
        return isInstalled(context, QQ_PACKAGE);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
