/*
 * Builds and sends one POST for the user center's recommend data and turns each outcome into a
 * single Result for the caller's callback. The constructor fills game_key and the account's state
 * from the shared OperateContext at that moment. addDeviceParams adds the device text and must
 * come before start for it to be sent. start posts asynchronously, and both failure overloads of
 * the JSON handler go through fail, which tells a missing answer apart from a timeout or an HTTP
 * error.
 */
package cn.m4399.operate.data;

import android.content.Context;

import cn.m4399.common.Result;
import cn.m4399.common.http.SdkHttpClient;
import cn.m4399.operate.OperateCenter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceFinder;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

import java.net.SocketTimeoutException;

/**
 * Asks the platform for the user center's recommend data (videos, games, links). The answer is
 * handed back as a Result: code {@link #CODE_OK} with the platform's "result" object as data,
 * {@link #CODE_NO_NETWORK} when the platform could not be reached, {@link #CODE_BAD_RESPONSE}
 * when it answered late or with something that is not the expected JSON, and otherwise the
 * platform's own code with its message.
 */
public class ImpressionRequest {

    /**
     * Codes handed to the callback: a platform 100 becomes CODE_OK, and other platform codes pass
     * through as they are.
     */
    private static final int CODE_OK = 0;
    private static final int CODE_NO_NETWORK = 2;
    private static final int CODE_BAD_RESPONSE = 5;

    public interface ResultCallback extends cn.m4399.common.ResultCallback {
    }

    private final String url;
    private final ResultCallback callback;
    private final RequestParams params = new RequestParams();

    public ImpressionRequest(Context context, String url, ResultCallback callback) {
        this.url = url;
        this.callback = callback;
        params.put("game_key", OperateCenter.getInstance().getConfig().getGameKey());
        params.put("state", OperateContext.getInstance().getUserInfo().getState());
    }

    public ImpressionRequest addDeviceParams() {
        params.put("device", OperateContext.getInstance().getDeviceInfo().toString());
        return this;
    }

    public void start() {
        Logger.d("Impression request: %s, %s", url, params);
        new SdkHttpClient().post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A missing or non-numeric code reads as -1, which falls to the else branch and
                // reaches the callback as code -1 with no success.
                int code = response.optInt("code", -1);
                String message = response.optString("message");
                if (code == 100) {
                    JSONObject data = response.optJSONObject("result");
                    // Success follows the data: code 100 without a "result" object still reports
                    // code 0, but as not successful and with null data.
                    callback.onResult(new Result(CODE_OK, data != null, message, data));
                } else {
                    callback.onResult(new Result(code, false, message));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                fail(statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                fail(statusCode, throwable);
            }
        });
    }

    private void fail(int statusCode, Throwable throwable) {
        Logger.d("Impression request failed: %d, %s", statusCode, throwable);
        boolean timeout = throwable instanceof SocketTimeoutException
                || throwable instanceof ConnectTimeoutException;
        // Status 0 with no timeout means no HTTP answer arrived, so a refused connection gives
        // CODE_NO_NETWORK. A socket timeout, which also has status 0, or a 500 answer both give
        // CODE_BAD_RESPONSE with the timeout text.
        if (statusCode == 0 && !timeout) {
            callback.onResult(new Result(CODE_NO_NETWORK, false,
                    ResourceFinder.getString("m4399_ope_network_error_no_network")));
        } else {
            callback.onResult(new Result(CODE_BAD_RESPONSE, false,
                    ResourceFinder.getString("m4399_ope_network_error_timeout")));
        }
    }
}
