/*
 * Posts game_key, device and the account state to the message endpoint and reduces the answer to a
 * flag plus an optional newest message. Each call builds fresh parameters from the shared
 * OperateContext, so it reflects the account at that moment. Each path of the handler calls the
 * callback once.
 */
package cn.m4399.operate.data;

import cn.m4399.common.http.SdkHttpClient;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.model.MessageInfo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Asks the platform whether the current account has unread messages, and for the newest one.
 * Any failure reads as "nothing unread".
 */
public class UnreadMessageChecker {

    public interface Callback {
        void onResult(boolean hasUnread, MessageInfo mail);
    }

    public void check(final Callback callback) {
        OperateContext context = OperateContext.getInstance();
        RequestParams params = new RequestParams();
        params.put("game_key", OperateCenter.getInstance().getConfig().getGameKey());
        params.put("device", context.getDeviceInfo().toString());
        params.put("state", context.getUserInfo().getState());

        new SdkHttpClient().post(ApiUrls.messageUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                // A code other than 100 and a missing result object both report (false, null), the
                // same as a network failure.
                if (response.optInt("code") != 100 || result == null) {
                    Logger.d("Unread message check refused: %s", response);
                    callback.onResult(false, null);
                    return;
                }
                JSONObject newest = result.optJSONObject("newest");
                // hasUnread comes only from the count: unread 0 with a newest object still gives
                // false plus that message, and a missing count reads as 0.
                callback.onResult(result.optInt("unread") > 0,
                        newest == null ? null : new MessageInfo(newest));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                callback.onResult(false, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                callback.onResult(false, null);
            }
        });
    }
}
