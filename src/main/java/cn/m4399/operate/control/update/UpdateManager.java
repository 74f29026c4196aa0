/*
 * A single shared instance runs the update flow: init supplies the application context and HTTP
 * client, requestCheck posts the installed version and lets parseCheck store the found update's
 * URL, MD5 and target file, startDownload fetches into that file, and install opens it. These
 * steps share the upgradeInfo, fileUrl, fileMd5 and packageFile fields, so they have to run in
 * that order. startDownload refuses to run until a check has found an update. destroy cancels
 * requests and clears the stored update. Checks and downloads report back through the listeners
 * passed to them, from the HTTP client's callbacks.
 */
package cn.m4399.operate.control.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

import cn.m4399.common.http.SdkHttpClient;
import cn.m4399.operate.OperateCenter.OnCheckFinishedListener;
import cn.m4399.operate.OperateCenter.OnDownloadListener;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.SdkSecurity;
import cn.m4399.recharge.utils.common.ResUtils;

/**
 * Checks the platform for a newer version of the game, downloads the package it names (with
 * progress and an MD5 check) and hands it to the system installer. With auto update on in the
 * channel config, {@link #start()} checks and downloads by itself.
 */
public class UpdateManager {

    /**
     * MIME type the system installer handles, paired with the package URI in install.
     */
    private static final String APK_MIME = "application/vnd.android.package-archive";

    private static UpdateManager instance;

    /**
     * Set by init and dereferenced without a null check by requestCheck, parseCheck and install,
     * so init has to come first.
     */
    private Context context;
    private SdkHttpClient client;
    /** The answer of the last successful check that found an update, else null. */
    private UpgradeInfo upgradeInfo;
    /**
     * Download address and expected MD5 of the found update, written by parseCheck and read by
     * startDownload.
     */
    private String fileUrl;
    private String fileMd5;
    /** Where the package of the found update is (or will be) kept. */
    private File packageFile;

    private UpdateManager() {
    }

    /**
     * Synchronized so two threads asking at the same time for the first instance still share one.
     */
    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept rather than the caller's, so the long-lived singleton
        // does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.client = new SdkHttpClient();
        // Clearing the last check makes startDownload and install wait for a new check after a
        // re-init.
        this.upgradeInfo = null;
        this.packageFile = null;
    }

    /**
     * Runs after the channel config is loaded: with auto update on, checks and, when an update is
     * found that is not yet on the device, downloads it.
     */
    public void start() {
        // Without auto update in the channel config, nothing is checked automatically.
        if (!OperateContext.get().getUpdateConfig().isAutoUpdateAdapted()) {
            return;
        }
        Logger.info("Auto update: checking...");
        requestCheck(new OnCheckFinishedListener() {
            @Override
            public void onCheckResponse(UpgradeInfo info) {
                Logger.info("Auto update: %s", info);
                // A download starts only for a needed update that haveLocalSrc does not report as
                // present; errors and no-update answers end with the log line above.
                if (info.getResultCode() == UpgradeInfo.APK_CHECK_NEED_UPDATE && !info.haveLocalSrc()) {
                    startDownload(new OnDownloadListener() {
                        @Override
                        public void onDownloadStart() {
                            Logger.info("Auto update: download started");
                        }

                        // Progress is ignored in this background flow.
                        @Override
                        public void onDownloadProgress(long totalSize, long loadedSize) {
                        }

                        @Override
                        public void onDownloadSuccess() {
                            Logger.info("Auto update: package ready");
                        }

                        @Override
                        public void onDownloadFail(int errCode, String errMessage) {
                            Logger.warn("Auto update: download failed, %d %s", errCode, errMessage);
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the game's version to the platform and answers an UpgradeInfo: no update, an update
     * (kept for startDownload), or the error the check met.
     */
    public void requestCheck(final OnCheckFinishedListener listener) {
        // Dropped first, so while a check is pending or after it fails, startDownload refuses
        // until a new update is found.
        upgradeInfo = null;
        RequestParams params = new RequestParams();
        params.put("game_key", OperateContext.get().getGameInfo().getGameKey());
        params.put("package", context.getPackageName());
        try {
            // Reading the installed version can throw, for example NameNotFoundException; the
            // listener then gets PARAM_ERROR synchronously and no request is sent.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("version_code", String.valueOf(info.versionCode));
            params.put("version_name", info.versionName);
        } catch (Exception e) {
            listener.onCheckResponse(new UpgradeInfo(UpgradeInfo.APK_CHECK_PARAM_ERROR, e.getMessage()));
            return;
        }

        // Both failure overloads give the same APK_CHECK_ERROR, whether or not the body was parsed
        // as JSON.
        client.post(ApiUrls.updateCheckUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.d("Update check: %s", response);
                listener.onCheckResponse(parseCheck(response));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                listener.onCheckResponse(new UpgradeInfo(UpgradeInfo.APK_CHECK_ERROR,
                        ResUtils.getString("m4399_ope_update_check_error")));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                listener.onCheckResponse(new UpgradeInfo(UpgradeInfo.APK_CHECK_ERROR,
                        ResUtils.getString("m4399_ope_update_check_error")));
            }
        });
    }

    private UpgradeInfo parseCheck(JSONObject response) {
        // Cases in order: a code other than "100" gives PARAM_ERROR with the platform's message,
        // no result object gives UNKNOWN_ERROR, update false gives NO_UPDATE, and otherwise the
        // update is stored.
        if (!response.optString("code").equals("100")) {
            return new UpgradeInfo(UpgradeInfo.APK_CHECK_PARAM_ERROR, response.optString("message"));
        }
        JSONObject result = response.optJSONObject("result");
        if (result == null) {
            return new UpgradeInfo(UpgradeInfo.APK_CHECK_UNKNOWN_ERROR,
                    ResUtils.getString("m4399_ope_update_check_error"));
        }
        if (!result.optBoolean("update")) {
            return new UpgradeInfo(UpgradeInfo.APK_CHECK_NO_UPDATE,
                    ResUtils.getString("m4399_ope_update_no_update"));
        }

        // Any type but "patch", including a missing one, is treated as a full APK.
        int type = "patch".equals(result.optString("type"))
                ? UpgradeInfo.UPGRADE_TYPE_PATCH : UpgradeInfo.UPGRADE_TYPE_APK;
        String versionCode = result.optString("version_code");
        fileUrl = result.optString("url");
        fileMd5 = result.optString("md5");
        // getExternalFilesDir returns null when shared storage is unavailable; packageFile then
        // stays null and startDownload reports STORAGE_ERROR.
        File dir = context.getExternalFilesDir("update");
        // The name joins the package, the version code and a suffix; for example, package p with
        // version code "12" as an APK gives p_12.apk, so each version has its own file.
        packageFile = dir == null ? null : new File(dir, context.getPackageName() + "_" + versionCode
                + (type == UpgradeInfo.UPGRADE_TYPE_PATCH ? ".patch" : ".apk"));
        // A file already present counts only if its MD5 matches the platform's, ignoring case.
        boolean haveLocal = packageFile != null && packageFile.exists()
                && fileMd5.equalsIgnoreCase(md5Of(packageFile));

        // Kept in the field as well as returned because startDownload reads it; size and apk_size
        // arrive in bytes and are shown as megabytes.
        upgradeInfo = new UpgradeInfo(UpgradeInfo.APK_CHECK_NEED_UPDATE,
                ResUtils.getString("m4399_ope_update_need_update"), type,
                result.optString("version_name"), versionCode, result.optString("message"),
                result.optString("time"), megabytes(result.optLong("size")),
                megabytes(result.optLong("apk_size")), result.optBoolean("compel"), haveLocal);
        return upgradeInfo;
    }

    /**
     * Downloads the package of the update the last check found. A package already on the device
     * with the right MD5 is not fetched again.
     */
    public void startDownload(final OnDownloadListener listener) {
        // Without a stored update there is nothing to fetch, so PARAM_ERROR is reported and
        // onDownloadStart is never called.
        if (upgradeInfo == null) {
            listener.onDownloadFail(UpgradeInfo.APK_CHECK_PARAM_ERROR,
                    ResUtils.getString("m4399_ope_update_not_checked"));
            return;
        }
        if (packageFile == null) {
            listener.onDownloadFail(UpgradeInfo.APK_CHECK_STORAGE_ERROR,
                    ResUtils.getString("m4399_ope_update_storage_error"));
            return;
        }
        listener.onDownloadStart();
        // A matching package on disk is reported as a complete download, with progress at its full
        // length, and no request is made.
        if (packageFile.exists() && fileMd5.equalsIgnoreCase(md5Of(packageFile))) {
            listener.onDownloadProgress(packageFile.length(), packageFile.length());
            listener.onDownloadSuccess();
            return;
        }

        // Captured so the downloaded file is checked against the MD5 of the check that started it,
        // even if a later check replaces fileMd5 in the meantime.
        final String expectedMd5 = fileMd5;
        client.get(fileUrl, new FileAsyncHttpResponseHandler(packageFile) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // The client gives (written, total) while the listener takes (total, loaded),
                // hence the swap.
                listener.onDownloadProgress(totalSize, bytesWritten);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // A file with the wrong MD5 is deleted, so the next startDownload fetches again
                // instead of keeping a bad package.
                if (expectedMd5.equalsIgnoreCase(md5Of(file))) {
                    listener.onDownloadSuccess();
                } else {
                    file.delete();
                    listener.onDownloadFail(UpgradeInfo.APK_CHECK_APK_MD5,
                            ResUtils.getString("m4399_ope_update_md5_error"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                // A partial file is removed on failure for the same reason.
                file.delete();
                listener.onDownloadFail(UpgradeInfo.APK_CHECK_ERROR,
                        ResUtils.getString("m4399_ope_update_download_error"));
            }
        });
    }

    /**
     * Hands the downloaded package to the system installer.
     */
    public void install() {
        // Only the stored file's existence is checked; its MD5 is not checked again here.
        if (packageFile == null || !packageFile.exists()) {
            Logger.warn("No downloaded update package to install");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Below Android N a file URI is used. From N on, passing a file URI to another app throws
        // FileUriExposedException, so a FileProvider content URI with the authority package name
        // plus ".fileprovider" is used, which needs a matching provider in the manifest.
        intent.setDataAndType(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(packageFile) : FileProvider
                .getUriForFile(context, context.getPackageName() + ".fileprovider", packageFile), APK_MIME);
        // NEW_TASK is required because the context is the application context, and the read grant
        // lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Cancels running checks and downloads and forgets the last check.
     */
    public void destroy() {
        if (client != null) {
            // true also interrupts requests already running, including a download in progress.
            client.cancelAllRequests(true);
        }
        // Afterwards startDownload reports the update as not checked until a new check finds one.
        upgradeInfo = null;
        packageFile = null;
    }

    private static String megabytes(long bytes) {
        // For example, 5242880 bytes / 1048576 = 5.0 gives "5.00"; Locale.US keeps the decimal
        // separator a dot.
        return String.format(Locale.US, "%.2f", bytes / (1024f * 1024f));
    }

    /** Lower-case hex MD5 of a file's bytes, or "" when it cannot be read. */
    private static String md5Of(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads in 8 KB chunks so a large package is never held in memory whole; the finally
            // block closes the stream even when a read fails.
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return SdkSecurity.toHex(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }
}
