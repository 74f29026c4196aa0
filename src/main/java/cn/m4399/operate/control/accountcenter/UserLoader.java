package cn.m4399.operate.control.accountcenter;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import cn.m4399.common.http.SdkHttpClient;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.model.AccountInfo;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceFinder;

/**
 * Reloads the current account from the platform ({@link ApiUrls#userInfoUrl}) by its login state.
 */
public class UserLoader {

    public interface UserLoadCallback {
        void onSuccess(User user);

        /**
         * @param code    the platform's code, or the HTTP status when there was no answer
         * @param state   the login state that was sent
         * @param message the platform's message
         */
        void onFailure(int code, String state, String message);
    }

    /**
     * Loads the account.
     *
     * @param update true to refresh the current account with the answer
     */
    public void loadUser(Context context, final boolean update,
            final UserLoadCallback callback) {
        final AccountInfo account = OperateContext.get().getUserInfo();
        final String state = account.getState();
        RequestParams params = new RequestParams();
        params.put("state", state);
        params.put("uid", account.getUid());
        params.put("game_key", OperateCenter.getInstance().getConfig().getGameKey());
        params.put("device", OperateContext.get().getDeviceInfo().toString());
        new SdkHttpClient().post(ApiUrls.userInfoUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                if ("100".equals(response.optString("code")) && result != null) {
                    AccountInfo loaded = update ? account : new AccountInfo();
                    callback.onSuccess(loaded.parseAccount(result, account.getAccountType())
                            .getUserInfo());
                    return;
                }
                Logger.w("Load user failed: %s", response);
                callback.onFailure(response.optInt("code"), state, response.optString("message"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error,
                    JSONObject response) {
                callback.onFailure(statusCode, state,
                        ResourceFinder.getString("m4399_ope_network_error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response,
                    Throwable error) {
                callback.onFailure(statusCode, state,
                        ResourceFinder.getString("m4399_ope_network_error"));
            }
        });
    }

    /** Loads the account, checking that its login state is still accepted. */
    public void revalidate(Context context, boolean update, UserLoadCallback callback) {
        loadUser(context, update, callback);
    }
}
