/*
 * Static helpers that read device, build, app and SIM details. Build strings are URL-encoded as
 * UTF-8, which makes them usable in a query string. The SIM, phone-number and package lookups
 * return an empty string or 0 when the value is missing or the lookup throws. No state is kept, so
 * each call reads the platform again.
 */
package com.arcsoft.hpay100.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 手机相关信息工具类
 */
public class HPayPhoneUtils {

    /**
     * 获取设备型号
     *
     * @return
     */
    public static String getPhoneModel() {
        // URLEncoder turns a space into "+", so a model "Pixel 5" returns "Pixel+5"; UTF-8 is
        // always available in Java, so the empty fallback applies only if encoding throws.
        String model = "";
        try {
            model = URLEncoder.encode(Build.MODEL, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 获取系统SDK版本号
     *
     * @return
     */
    public static int getVersionCode() {
        int version = 0;
        try {
            version = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取应用版本号
     *
     * @param context
     * @return
     */
    public static int getAppVersionCode(Context context) {
        int version = 0;
        try {
            // Flags 0 are enough for versionCode; a missing package or any other exception leaves
            // 0.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return version;
    }

    /**
     * 获取应用版本名
     *
     * @param context
     * @return
     */
    public static String getAppVersionName(Context context) {
        String version = "";
        try {
            // A missing package or any other exception leaves an empty string.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return version;
    }

    /**
     * 获取包名
     *
     * @param context
     * @return
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取屏幕的宽度（px）
     *
     * @param context 上下文
     * @return 屏幕宽px
     */
    public static int displayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕的高度（px）
     *
     * @param context 上下文
     * @return 屏幕高px
     */
    public static int displayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取屏幕分辨率
     *
     * @param context
     * @return
     */
    public static String getScreenPix(Context context) {
        // Width comes first, e.g. a 1080 by 1920 portrait screen gives "1080*1920"; display
        // metrics follow the current orientation, so the order swaps in landscape.
        StringBuilder sb = new StringBuilder("");
        sb.append(displayWidth(context));
        sb.append("*");
        sb.append(displayHeight(context));
        return sb.toString();
    }

    /**
     * 获取设备的IMEI
     *
     * @param context
     * @return
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A null service gives an empty string; getDeviceId's result is returned as it is,
            // without the trim or null replacement used for the IMSI and ICCID.
            if (telephonyManager == null) {
                return "";
            }
            return telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取使用的SIM卡的IMSI值
     *
     * @param context
     * @return
     */
    public static String getIMSI(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return "";
            } else {
                // Trimmed before returning, and a null subscriber id becomes an empty string.
                String imsi = telephonyManager.getSubscriberId();
                if (imsi != null) {
                    return imsi.trim();
                } else {
                    return "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取使用的SIM卡的ICCID值
     *
     * @param context
     * @return
     */
    public static String getICCID(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return "";
            } else {
                // Same null and trim handling as getIMSI.
                String iccid = telephonyManager.getSimSerialNumber();
                if (iccid != null) {
                    return iccid.trim();
                } else {
                    return "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取手机型号
     *
     * @return
     */
    public static String getModelNumber() {
        // Same encoding of Build.MODEL as getPhoneModel, so both return the same value on one
        // device.
        String modelType = Build.MODEL;
        String modelTypeEncode = "";
        try {
            modelTypeEncode = URLEncoder.encode(modelType, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return modelTypeEncode;
    }

    /**
     * 获取Android系统版本
     *
     * @return
     */
    public static String getAndroidVersion() {
        // A release such as "4.4.2" has no characters that need encoding, so it comes back
        // unchanged.
        String androidVersion = Build.VERSION.RELEASE;
        String androidVersionEncode = "";
        try {
            androidVersionEncode = URLEncoder.encode(androidVersion, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return androidVersionEncode;
    }

    /**
     * 获取手机品牌
     *
     * @return
     */
    public static String getBrand() {
        String brand = Build.BRAND;
        String brandEncode = "";
        try {
            brandEncode = URLEncoder.encode(brand, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return brandEncode;
    }

    /**
     * 获取手机厂商
     *
     * @return
     */
    public static String getFirm() {
        String firmEncode = "";
        try {
            String firm = Build.MANUFACTURER;
            // A null or "unknown" manufacturer, in any letter case, becomes empty and is not
            // encoded, so callers get "" rather than a placeholder.
            if (firm == null || firm.equalsIgnoreCase("unknown")) {
                firm = "";
            }
            if (!TextUtils.isEmpty(firm)) {
                firmEncode = URLEncoder.encode(firm, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firmEncode;
    }

    /**
     * 获取系统构建版本号
     *
     * @return
     */
    public static String getBuildNumber() {
        String buildVersion = Build.DISPLAY;
        String buildVersionEncode = "";
        try {
            buildVersionEncode = URLEncoder.encode(buildVersion, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return buildVersionEncode;
    }

    /**
     * 获取SDK版本
     *
     * @return
     */
    public static String getSDKVersion() {
        // Build.VERSION.SDK is the API level as a string, e.g. "19", the text form of
        // getVersionCode.
        return Build.VERSION.SDK;
    }

    /**
     * 获取SMS短信中心
     *
     * @param context
     * @return
     */
    public static String getSmsCenter(Context context) {
        String centerSms = "";

        DebugLog.debug("devTest", "centersms:" + centerSms);
        return centerSms;
    }

    /**
     * 获取本机号码
     *
     * @param context
     * @return
     */
    public static String getPhoneNum(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return "";
            } else {
                // Null becomes empty, and a number starting with "0000" counts as no number, e.g.
                // "0000000000" returns "".
                String phoneNum = telephonyManager.getLine1Number();
                if (phoneNum == null) {
                    phoneNum = "";
                }
                if (!TextUtils.isEmpty(phoneNum)) {
                    if (phoneNum.startsWith("0000")) {
                        phoneNum = "";
                    }
                }
                return phoneNum;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取CPU信息
     *
     * @return
     */
    public static String[] getCpuInfo() {
        // Reads only the first two lines of /proc/cpuinfo. From the first line, the tokens after
        // the first two are joined with a trailing space, e.g. "Processor : ARMv7 rev 1" gives
        // "ARMv7 rev 1 " in slot 0. From the second line only the third token is kept, e.g.
        // "processor : 0" gives "0" in slot 1.
        String path = "/proc/cpuinfo";
        String line = "";
        String[] cpuInfo = {"", ""};
        String[] tokens;
        try (FileReader fr = new FileReader(path);
                BufferedReader reader = new BufferedReader(fr, 8192)) {
            line = reader.readLine();
            tokens = line.split("\\s+");
            for (int i = 2; i < tokens.length; i++) {
                cpuInfo[0] = cpuInfo[0] + tokens[i] + " ";
            }
            line = reader.readLine();
            tokens = line.split("\\s+");
            cpuInfo[1] += tokens[2];
        } catch (IOException e) {
        }
        // On an IOException the array is returned as far as it was filled, with both slots
        // starting as empty strings.
        return cpuInfo;
    }

}
