/*
 * Runs one platform call as an AsyncOperation.Operation: it posts the parameters through
 * SdkHttpClient with a JSON response handler and turns each handled outcome into a single onResult
 * call. HTTP successes with a JSON object body go through the code check. Both failure overloads
 * share fail, which reports false with the HTTP status, the no-network text and null data. A
 * caller can therefore tell a transport failure by null data, as CaptchaPayImpl.submitCaptcha does
 * to choose CODE_RETRY.
 */
package cn.m4399.recharge.control.request;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import cn.m4399.common.http.SdkHttpClient;
import cn.m4399.recharge.support.AsyncOperation;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResUtils;

/**
 * Posts parameters to one platform URL and reports the answer
 * {@code {"code": .., "message": .., "result": {..}}}: succeeded when the code is 100, with the
 * {@code result} object as data; otherwise the code and message as status and reason.
 */
public class ApiRequest implements AsyncOperation.Operation<JSONObject> {

    private final String url;
    private final RequestParams params;

    public ApiRequest(String url, RequestParams params) {
        this.url = url;
        this.params = params;
    }

    @Override
    public void run(final AsyncOperation.Callback<JSONObject> callback) {
        Logger.d("Request: [%s, %s]", url, params);
        new SdkHttpClient().post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.d("Response of %s: %s", url, response);
                // A body without "code" reads as 0 and fails. For example, {"code":100} with no
                // "result" succeeds with an empty JSONObject as data, while
                // {"code":201,"message":"x"} reports false, 201 and "x".
                int code = response.optInt("code", 0);
                JSONObject result = response.optJSONObject("result");
                callback.onResult(code == 100, code, response.optString("message", ""),
                        result != null ? result : new JSONObject());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
                fail(statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fail(statusCode, throwable);
            }

            private void fail(int statusCode, Throwable throwable) {
                Logger.w("Request to %s failed: %d, %s", url, statusCode, throwable);
                // Null data, rather than an empty object, is what marks a failure that never
                // reached the platform.
                callback.onResult(false, statusCode, ResUtils.getString("m4399_rec_result_no_network"), null);
            }
        });
    }
}
