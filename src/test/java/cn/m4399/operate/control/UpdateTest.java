/*
 * Tests update check, download and install. check and download wrap the asynchronous listener APIs
 * and block with waitFor until an answer arrives. The full path checks the announced size and
 * flag, progress reports, byte-exact install through a content URI and that a later check sees the
 * local file. Two more cases cover a corrupted file and auto update, which downloads by itself and
 * refuses a manual check.
 */
package cn.m4399.operate.control;

import android.content.Intent;
import android.os.StrictMode;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.testing.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends SdkTestBase {

    /**
     * Records the last progress values and how many progress calls came; ok stays null until
     * success or failure, which download() waits on.
     */
    static class Download implements OperateCenter.OnDownloadListener {
        long total;
        long loaded;
        int progressCalls;
        Boolean ok;
        int code;

        public void onDownloadStart() {
        }

        public void onDownloadProgress(long totalSize, long loadedSize) {
            total = totalSize;
            loaded = loadedSize;
            progressCalls++;
        }

        public void onDownloadSuccess() {
            ok = true;
        }

        public void onDownloadFail(int errCode, String errMessage) {
            ok = false;
            code = errCode;
        }
    }

    private UpgradeInfo check(OperateCenter center) {
        // A one-slot array, because the lambda can only write into an effectively final holder.
        UpgradeInfo[] info = {null};
        center.doCheck(game, i -> info[0] = i);
        waitFor(() -> info[0] != null);
        return info[0];
    }

    private Download download(OperateCenter center) {
        Download d = new Download();
        center.doDownload(game, d);
        waitFor(() -> d.ok != null);
        return d;
    }

    @Test
    public void noUpdateForCurrentVersion() {
        // Version code 0 is never newer than the running app, so the check reports no update.
        server.state.put("init.update.version_code", 0);
        assertEquals(UpgradeInfo.APK_CHECK_NO_UPDATE, check(initSdk()).getResultCode());
    }

    @Test
    public void updateDownloadsWithProgressAndInstalls() throws Exception {
        OperateCenter center = initSdk();
        UpgradeInfo info = check(center);
        assertEquals(UpgradeInfo.APK_CHECK_NEED_UPDATE, info.getResultCode());
        assertEquals("0.20", info.getUpgradeSize());
        assertTrue(info.isCompel());
        assertFalse(info.haveLocalSrc());

        Download d = download(center);
        assertTrue(d.ok);
        // More than one progress call, and the last one reports the full size.
        assertTrue(d.progressCalls > 1);
        assertEquals(200 * 1024, d.total);
        assertEquals(d.total, d.loaded);

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure()
                .penaltyDeathOnFileUriExposure().build());
        center.doInstall(game);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reads the installed URI back through the content resolver and compares it byte for byte
        // with what the server served.
        byte[] got = game.getContentResolver().openInputStream(intent.getData()).readAllBytes();
        assertArrayEquals((byte[]) server.state.get("init.update.file"), got);
        assertTrue(check(center).haveLocalSrc());
    }

    @Test
    public void md5MismatchFailsDownload() {
        OperateCenter center = initSdk();
        check(center);
        // The file is replaced after the check, so the downloaded bytes no longer match what the
        // check announced and the download must fail with APK_CHECK_APK_MD5.
        server.state.put("init.update.file", new byte[5000]);
        Download d = download(center);
        assertFalse(d.ok);
        assertEquals(UpgradeInfo.APK_CHECK_APK_MD5, d.code);
    }

    @Test
    public void autoUpdateDownloadsByItselfAndRefusesManualCheck() throws Exception {
        ((JSONObject) server.state.get("init.operate_config")).put("auto_update", true);
        OperateCenter center = initSdk();
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("update"),
                "cn.m4399.operate_2.apk");
        // Auto update starts the download on its own; the test polls until the file in the
        // external "update" folder reaches the full 200 KiB.
        waitFor(() -> apk.length() == 200 * 1024);
        assertEquals(UpgradeInfo.APK_CHECK_INVALID_CHECK, check(center).getResultCode());
    }
}
