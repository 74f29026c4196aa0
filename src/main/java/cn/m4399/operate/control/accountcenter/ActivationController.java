package cn.m4399.operate.control.accountcenter;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import cn.m4399.common.http.SdkHttpClient;
import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.recharge.utils.common.ResourceFinder;

/**
 * Activates the current account with an activation code: posts the code, the game key and the
 * account's state to {@link ApiUrls#activationUrl} and reports the platform's answer.
 */
public class ActivationController {

    /**
     * The result of an activation: success when the platform answered code 100, with its message.
     */
    public interface ResultCallback {
        void onResult(boolean success, String message);
    }

    public void activate(String code, final ResultCallback callback) {
        OperateContext context = OperateContext.getInstance();
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("gamekey", context.getChannelInfo().getGameKey());
        params.put("state", context.getUserInfo().getState());

        new SdkHttpClient().post(ApiUrls.activationUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onResult("100".equals(response.optString("code")),
                        response.optString("message"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                failed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                failed();
            }

            private void failed() {
                callback.onResult(false, ResourceFinder.getString("m4399_ope_activation_failed"));
            }
        });
    }
}
