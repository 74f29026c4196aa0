package cn.m4399.operate.control.collect;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import cn.m4399.common.http.SdkHttpClient;
import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.recharge.utils.common.Logger;

/**
 * Reports the SDK's session to the platform when the channel config's operate_config turns
 * collection on ("data_collect"): a "start" event once the config is applied and a "stop" event,
 * with the session's length in seconds, when the SDK is destroyed.
 */
public class DataCollector {

    private boolean enabled;
    private long startTime;

    /** The context is not kept: what the requests need comes from OperateContext. */
    public DataCollector(Context context) {
    }

    /**
     * @param config the channel config's operate_config, null when it has none (no collection)
     */
    public void applyConfig(JSONObject config) {
        enabled = config != null && config.optBoolean("data_collect");
        if (enabled) {
            startTime = System.currentTimeMillis();
            send("start", 0);
        }
    }

    public void destroy() {
        if (enabled) {
            send("stop", (System.currentTimeMillis() - startTime) / 1000);
            enabled = false;
        }
    }

    private void send(final String event, long duration) {
        OperateContext operateContext = OperateContext.get();
        RequestParams params = new RequestParams();
        params.put("game_key", operateContext.getGameInfo().getGameKey());
        params.put("uid", operateContext.getUserInfo().getUid());
        params.put("device", operateContext.getDeviceInfo().toString());
        params.put("event", event);
        params.put("duration", String.valueOf(duration));
        new SdkHttpClient().post(ApiUrls.collectUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.d("Collect %s: %s", event, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                Logger.w("Collect %s failed: %d", event, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                Logger.w("Collect %s failed: %d", event, statusCode);
            }
        });
    }
}
