package cn.m4399.operate.data;

import cn.m4399.common.http.SdkHttpClient;
import cn.m4399.operate.OperateCenter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;

import org.apache.http.Header;

/**
 * Reports user-center clicks to the platform: each click is one event number posted to
 * {@link ApiUrls#eventUrl} with the game, the device and the current account's state.
 */
public class EventStatistics {

    public static void reportEvent(final int event) {
        OperateContext context = OperateContext.getInstance();
        RequestParams params = new RequestParams();
        params.put("event", event);
        params.put("game_key", OperateCenter.getInstance().getConfig().getGameKey());
        params.put("device", context.getDeviceInfo().toString());
        params.put("state", context.getUserInfo().getState());

        new SdkHttpClient().post(ApiUrls.eventUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                Logger.d("Event %d reported", event);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                Logger.d("Event %d not reported: %d", event, statusCode);
            }
        });
    }
}
