package cn.m4399.operate.control.channel;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import cn.m4399.common.http.SdkHttpClient;
import cn.m4399.operate.User;
import cn.m4399.operate.control.accountcenter.AccountCenter;
import cn.m4399.operate.control.update.UpdateConfig;
import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.recharge.utils.common.Logger;

/**
 * Loads the game channel's config from the platform once base info is known: operate_config
 * (auto update, SUID use, data collection) and pay_config. Hands the config to its callback, then
 * reports the end of init with the user restored from the account cache.
 */
public class ChannelInitializer {

    public interface InitCallback {
        /** The channel config's result object, holding operate_config and pay_config. */
        void onConfigLoaded(JSONObject config);

        void onInitFinished(boolean success, User user);
    }

    private boolean inited;

    /** The context is not kept: what the requests need comes from OperateContext. */
    public ChannelInitializer(Context context) {
    }

    /** True once the channel config has been loaded and applied. */
    public boolean isInited() {
        return inited;
    }

    public void init(final InitCallback callback) {
        OperateContext operateContext = OperateContext.get();
        RequestParams params = new RequestParams();
        params.put("game_key", operateContext.getGameInfo().getGameKey());
        params.put("channel", operateContext.getChannelInfo().getChannel());
        params.put("channel_id", operateContext.getChannelInfo().getChannelId());
        params.put("device", operateContext.getDeviceInfo().toString());

        new SdkHttpClient().post(ApiUrls.channelConfigUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject config = response.optJSONObject("result");
                if (!response.optString("code").equals("100") || config == null) {
                    Logger.w("Load channel config failed: %s", response);
                    callback.onInitFinished(false, new User());
                    return;
                }
                Logger.info("Channel config: %s", config);
                applyUpdateConfig(config.optJSONObject("operate_config"));
                callback.onConfigLoaded(config);
                inited = true;
                callback.onInitFinished(true, AccountCenter.restoreCachedAccount());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                Logger.w("Load channel config failed: %d %s", statusCode, response);
                callback.onInitFinished(false, new User());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                Logger.w("Load channel config failed: %d %s", statusCode, response);
                callback.onInitFinished(false, new User());
            }
        });
    }

    private static void applyUpdateConfig(JSONObject operateConfig) {
        UpdateConfig updateConfig = OperateContext.get().getUpdateConfig();
        updateConfig.setAutoUpdateAdapted(operateConfig != null && operateConfig.optBoolean("auto_update"));
        updateConfig.setUseSuid(operateConfig != null && operateConfig.optBoolean("use_suid"));
    }
}
