package cn.m4399.operate.data;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import cn.m4399.common.Result;
import cn.m4399.common.ResultCallback;
import cn.m4399.common.http.SdkHttpClient;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.control.update.UpdateConfig;
import cn.m4399.operate.model.AccountInfo;
import cn.m4399.operate.model.ChannelInfo;
import cn.m4399.operate.model.DeviceInfo;
import cn.m4399.operate.model.GameInfo;
import cn.m4399.operate.ui.widget.ball.AssistChannel;
import cn.m4399.operate.ui.widget.ball.PageEvents;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResUtils;
import cn.m4399.recharge.utils.common.ResourceFinder;

/**
 * The SDK's state: the context it was handed, the game and channel from the platform's base
 * info, the current account, this device, the update switches, the assist logo's channel and
 * settings, and the user center's page events. {@link #get()}, {@link #getInstance()} and
 * {@link #instance()} give the one object; {@link #getConfig()} gives it too.
 * <p>
 * Base info: {@link #initBaseInfo} posts {@code game_key} and {@code device} to
 * {@link ApiUrls#baseInfoUrl}; the answer is
 * {@code {"code":"100","message":..,"result":{"game":{..},"channel":{..}}}}, where "game" has
 * the keys game_key, game_id, client_id, channel, forums_id, has_suid (bool), name
 * ({@link GameInfo}) and "channel" has client_id, game_id, channel, channel_id, game_key,
 * gamebox_oauth (bool), suid_enabled (bool) ({@link ChannelInfo}).
 */
public class OperateContext {

    private static OperateContext instance;

    private Context context;
    private GameInfo gameInfo;
    private ChannelInfo channelInfo;
    private DeviceInfo deviceInfo;
    private final AccountInfo accountInfo = new AccountInfo();
    private final UpdateConfig updateConfig = new UpdateConfig();
    private final AssistChannel assistChannel = new AssistChannel();
    private final PageEvents pageEvents = new PageEvents();
    private PopWinSettings popWinSettings;

    private OperateContext() {
    }

    public static synchronized OperateContext get() {
        if (instance == null) {
            instance = new OperateContext();
        }
        return instance;
    }

    public static OperateContext getInstance() {
        return get();
    }

    public static OperateContext instance() {
        return get();
    }

    /** Keeps the context the game handed in; resource look-ups use its application context. */
    public void setContext(Context context) {
        this.context = context;
        ResourceFinder.init(context);
    }

    public Context getContext() {
        return context;
    }

    public OperateContext getConfig() {
        return this;
    }

    /** The assist logo's settings, kept in the preferences of the context the SDK was handed. */
    public synchronized PopWinSettings getPopWinSettings() {
        if (popWinSettings == null) {
            popWinSettings = new PopWinSettings(context);
        }
        return popWinSettings;
    }

    /**
     * Loads the base info of the game (see the class comment) and reports a Result: success with
     * code 100 and the result object as data, else the platform's code and message (or the HTTP
     * status, 0 without an answer).
     */
    public void initBaseInfo(Context context, final ResultCallback callback) {
        RequestParams params = new RequestParams();
        params.put("game_key", OperateCenter.getInstance().getConfig().getGameKey());
        params.put("device", getDeviceInfo().toString());
        Logger.log("Init base info: [%s, %s]", ApiUrls.baseInfoUrl, params.toString());
        new SdkHttpClient().post(ApiUrls.baseInfoUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onResult(applyBaseInfo(response));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error,
                    JSONObject response) {
                callback.onResult(failure(statusCode));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response,
                    Throwable error) {
                callback.onResult(failure(statusCode));
            }
        });
    }

    private static Result failure(int statusCode) {
        return new Result(statusCode, false, ResUtils.getString("m4399_ope_init_base_info_failed"));
    }

    /** Takes the game and channel from a base info answer; they stay as they were on failure. */
    private Result applyBaseInfo(JSONObject response) {
        int code = response.optInt("code");
        String message = response.optString("message");
        if (code != 100) {
            return new Result(code, false, message);
        }
        JSONObject result = response.optJSONObject("result");
        gameInfo = new GameInfo(result.optJSONObject("game"));
        channelInfo = new ChannelInfo(result.optJSONObject("channel"));
        return new Result(code, true, message, result);
    }

    /** Null until the base info has loaded. */
    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public GameInfo gameInfo() {
        return getGameInfo();
    }

    public GameInfo getGame() {
        return getGameInfo();
    }

    /** Null until the base info has loaded. */
    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public ChannelInfo getChannelConfig() {
        return getChannelInfo();
    }

    /** The current account; empty before login, updated in place when an account logs in. */
    public AccountInfo getUserInfo() {
        return accountInfo;
    }

    public AccountInfo accountInfo() {
        return getUserInfo();
    }

    public AccountInfo getAccount() {
        return getUserInfo();
    }

    public AccountInfo getUser() {
        return getUserInfo();
    }

    public AccountInfo getUserCenter() {
        return getUserInfo();
    }

    /** This device, made from the context the SDK was handed. */
    public synchronized DeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        return deviceInfo;
    }

    public DeviceInfo getDevice() {
        return getDeviceInfo();
    }

    /** The device parameter for a request made for the given user. */
    public String getDeviceParam(String uid) {
        return getDeviceInfo().toParam(uid);
    }

    public UpdateConfig getUpdateConfig() {
        return updateConfig;
    }

    public AssistChannel getChannel() {
        return assistChannel;
    }

    public PageEvents pageEvents() {
        return pageEvents;
    }

    public PageEvents getUserCenterCallback() {
        return pageEvents();
    }

    public String getGameBoxUrl() {
        return ApiUrls.gameBoxUrl;
    }
}
