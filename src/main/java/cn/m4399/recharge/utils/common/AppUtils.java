/*
 * Reports whether the package named by QQ_PACKAGE is installed, by asking the PackageManager for
 * its info and treating NameNotFoundException as not installed.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static boolean isQqInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
