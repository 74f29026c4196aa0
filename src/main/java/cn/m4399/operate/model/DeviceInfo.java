package cn.m4399.operate.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import cn.m4399.operate.OperateCenter;

/**
 * This device as the platform knows it. The SDK sends it as the "device" parameter: a JSON
 * object text with keys device_id, udid, model, system_version, sdk_version, package and, in
 * {@link #toParam(String)}, uid. The device id is made once and kept in the app's preferences.
 */
public class DeviceInfo {

    private static final String PREFS = "m4399_ope_device";
    private static final String KEY_ID = "device_id";

    private final String id;
    private final String packageName;
    private String udid = "";

    public DeviceInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY_ID, null);
        if (saved == null) {
            saved = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ID, saved).apply();
        }
        id = saved;
        packageName = context.getPackageName();
    }

    public String getId() {
        return id;
    }

    /** The game box's device id, handed back with its OAuth result. */
    public void setUdid(String udid) {
        this.udid = udid;
    }

    /** The device parameter, naming the user it is sent for (none when uid is null). */
    public String toParam(String uid) {
        try {
            JSONObject json = new JSONObject()
                    .put("device_id", id)
                    .put("udid", udid)
                    .put("model", Build.MODEL)
                    .put("system_version", Build.VERSION.RELEASE)
                    .put("sdk_version", OperateCenter.getVersion())
                    .put("package", packageName);
            if (uid != null) {
                json.put("uid", uid);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device parameter. */
    @Override
    public String toString() {
        return toParam(null);
    }
}
