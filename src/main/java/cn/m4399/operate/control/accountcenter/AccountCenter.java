package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.common.http.SdkHttpClient;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.model.AccountInfo;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.activity.LoginActivity;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.WebFragmentListener;
import cn.m4399.operate.ui.widget.DialogCommon;
import cn.m4399.operate.ui.widget.PromptDialog;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceFinder;

/**
 * The account side of the SDK behind {@link OperateCenter}: login (the web login page, or the game
 * box's OAuth, both in {@link LoginActivity}), the login state, the account cache (kept in
 * SharedPreferences, newest first), the game server, the quit dialog, the game's forum and phone
 * binding.
 */
public class AccountCenter {

    /** Phone binding results: the account's bind state (0 not bound, 1 bound), or a failure. */
    public static final int PHONE_UNBOUND = 0;
    public static final int PHONE_BOUND = 1;
    public static final int PHONE_BIND_FAILED = -1;

    private static final String FORUM_URL = "gamebox://?action=com.m4399.gamecenter.action.FORUMS_DETAILS";

    private static final String PREFS = "m4399_ope_accounts";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_CURRENT = "current";

    private static Context appContext;
    private static boolean login;
    private static OperateCenter.OnLoginFinishedListener loginListener;

    private boolean switching;

    /** A new account center (a new init) starts logged out. */
    public AccountCenter(Context context) {
        appContext = context.getApplicationContext();
        login = false;
        loginListener = null;
    }

    /** True after a login succeeded, until the account logs out. */
    public static boolean isLogin() {
        return login;
    }

    static void setLogin(boolean loggedIn) {
        login = loggedIn;
    }

    static OperateCenter.OnLoginFinishedListener getLoginListener() {
        return loginListener;
    }

    /** While switching, the next login first logs the current account out (it stays cached). */
    public void setSwitching(boolean switching) {
        this.switching = switching;
    }

    /**
     * Opens the login page: LoginActivity with the login URL (game key, device and the callback
     * address as the page's redirect) as login_url and backup_url.
     */
    public void login(Context context, OperateCenter.OnLoginFinishedListener listener) {
        loginListener = listener;
        if (switching && login) {
            AccountNotifier.notifyLogout(true, true);
        }
        String url = Uri.parse(ApiUrls.loginUrl).buildUpon()
                .appendQueryParameter("game_key", OperateCenter.getInstance().getConfig().getGameKey())
                .appendQueryParameter("device", OperateContext.get().getDeviceInfo().toString())
                .appendQueryParameter("redirect_uri", ApiUrls.oauthCallbackUrl)
                .build().toString();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("login_url", url);
        intent.putExtra("backup_url", url);
        context.startActivity(intent);
    }

    /** Sends the game server the current account entered to the platform. */
    public void setServer(final String serverName) {
        AccountInfo account = OperateContext.get().getUserInfo();
        RequestParams params = new RequestParams();
        params.put("state", account.getState());
        params.put("uid", account.getUid());
        params.put("game_key", OperateCenter.getInstance().getConfig().getGameKey());
        params.put("device", OperateContext.get().getDeviceInfo().toString());
        params.put("server", serverName);
        new SdkHttpClient().post(ApiUrls.setServerUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.i("Set server %s: %s", serverName, response);
            }
        });
    }

    /** Asks whether to quit the game: confirm answers true, cancel false. */
    public void checkQuitGame(Context context, final OperateCenter.OnQuitGameListener listener) {
        final DialogCommon dialog = new DialogCommon(context);
        DialogCommon.Params params = new DialogCommon.Params();
        params.title = ResourceFinder.getString("m4399_ope_quit_title");
        params.message = ResourceFinder.getString("m4399_ope_quit_message");
        params.buttons = new String[] {
                ResourceFinder.getString("m4399_ope_cancel"),
                ResourceFinder.getString("m4399_ope_confirm") };
        dialog.setup(params, new DialogCommon.OnPositiveListener() {
            @Override
            public void onPositive() {
                dialog.dismiss();
                listener.onQuitGame(true);
            }
        }, new DialogCommon.OnNegativeListener() {
            @Override
            public void onNegative() {
                dialog.dismiss();
                listener.onQuitGame(false);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    public User getCurrentAccount() {
        return OperateContext.get().getUserInfo().getUserInfo();
    }

    /** The user names of the cached accounts, newest first. */
    public String[] getCacheAccounts() {
        JSONArray accounts = readAccounts();
        String[] names = new String[accounts.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts.optJSONObject(i).optString("username");
        }
        return names;
    }

    /** Removes the account from the cache; false when it was not cached. */
    public boolean removeCacheAccount(String name) {
        return removeAccount(name);
    }

    /**
     * Opens the game's forum in the game box when the box answers its action; otherwise prompts
     * to get the game box, whose web page opens on confirm.
     */
    public void showGameForum(final Activity activity) {
        AccountCenterController controller = new AccountCenterController(activity);
        if (controller.canHandleAction(FORUM_URL)) {
            activity.startActivity(controller.createActionIntent(FORUM_URL));
            return;
        }
        PromptDialog.showPrompt(activity,
                ResourceFinder.getDrawableId("m4399_ope_dialog_img_game_circle"),
                ResourceFinder.getString("m4399_ope_pop_game_circle_msg"),
                new PromptDialog.Callback() {
                    @Override
                    public void onResult(boolean confirmed) {
                        if (confirmed) {
                            Intent intent = new Intent(activity, CustomWebActivity.class);
                            intent.putExtra("custom.web.url",
                                    OperateContext.get().getGameBoxUrl());
                            activity.startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Opens the bind phone page over the game's screen (the context must be a FragmentActivity).
     * When the page reports success or is closed, the account is reloaded and its bind state
     * (PHONE_BOUND / PHONE_UNBOUND) is reported; a failed reload reports PHONE_BIND_FAILED.
     */
    public void bindPhone(final Context context,
            final OperateCenter.OnPhoneBindResultListener listener) {
        final FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
        final String url = Uri.parse(ApiUrls.bindPhoneUrl).buildUpon()
                .appendQueryParameter("state", OperateContext.get().getUserInfo().getState())
                .appendQueryParameter("game_key", OperateCenter.getInstance().getConfig().getGameKey())
                .build().toString();
        final CustomWebFragment fragment = new CustomWebFragment();
        fragment.setTitle(ResourceFinder.getString("m4399_ope_usercenter_action_bind_phone"));
        fragment.setUrl(url);
        fragment.enableCloseButton();
        fragment.setWebFragmentListener(new WebFragmentListener() {
            @Override
            public void onPageFinished(CustomWebFragment f, WebView webView, String pageUrl) {
                if (pageUrl.indexOf("result=success") > 0) {
                    onClose(f);
                }
            }

            @Override
            public void onClose(CustomWebFragment f) {
                manager.popBackStack();
                reportBindState(context, listener);
            }
        });
        manager.beginTransaction().add(android.R.id.content, fragment)
                .addToBackStack("bind_phone").commitAllowingStateLoss();
    }

    private static void reportBindState(Context context,
            final OperateCenter.OnPhoneBindResultListener listener) {
        new UserLoader().loadUser(context, true, new UserLoader.UserLoadCallback() {
            @Override
            public void onSuccess(User user) {
                boolean bound = user.getPhoneBound() == PHONE_BOUND;
                listener.onPhoneBindResult(bound ? PHONE_BOUND : PHONE_UNBOUND,
                        ResourceFinder.getString(bound ? "m4399_ope_phone_bound"
                                : "m4399_ope_phone_unbound"));
            }

            @Override
            public void onFailure(int code, String state, String message) {
                listener.onPhoneBindResult(PHONE_BIND_FAILED, message);
            }
        });
    }

    /**
     * Asks the platform whether the current account has a phone bound: the state is its
     * bind_phone value (0 / 1) with the phone number as message, or PHONE_BIND_FAILED with the
     * platform's message.
     */
    public void checkBindPhoneState(final OperateCenter.OnCheckPhoneBindStateListener listener) {
        RequestParams params = new RequestParams();
        params.put("state", OperateContext.get().getUserInfo().getState());
        params.put("game_key", OperateCenter.getInstance().getConfig().getGameKey());
        params.put("device", OperateContext.get().getDeviceInfo().toString());
        new SdkHttpClient().post(ApiUrls.bindPhoneStateUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                if ("100".equals(response.optString("code")) && result != null) {
                    listener.onCheckPhoneBindState(result.optInt("bind_phone"),
                            result.optString("phone"));
                } else {
                    listener.onCheckPhoneBindState(PHONE_BIND_FAILED,
                            response.optString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error,
                    JSONObject response) {
                listener.onCheckPhoneBindState(PHONE_BIND_FAILED,
                        ResourceFinder.getString("m4399_ope_network_error"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response,
                    Throwable error) {
                listener.onCheckPhoneBindState(PHONE_BIND_FAILED,
                        ResourceFinder.getString("m4399_ope_network_error"));
            }
        });
    }

    /**
     * The account that was logged in when the app last ran, read from the cache into the current
     * account; an empty User when none is saved.
     */
    public static User restoreCachedAccount() {
        AccountInfo account = OperateContext.get().getUserInfo();
        String current = prefs().getString(KEY_CURRENT, "");
        JSONArray accounts = readAccounts();
        for (int i = 0; i < accounts.length(); i++) {
            if (current.equals(accounts.optJSONObject(i).optString("username"))) {
                account.parseAccount(accounts.optJSONObject(i), null);
                break;
            }
        }
        return account.getUserInfo();
    }

    // ---- account cache ----

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static JSONArray readAccounts() {
        try {
            return new JSONArray(prefs().getString(KEY_ACCOUNTS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** Saves the account first in the cache and marks it as the current one. */
    static void saveAccount(AccountInfo account) {
        JSONArray old = readAccounts();
        JSONArray accounts = new JSONArray();
        accounts.put(account.toJson());
        for (int i = 0; i < old.length(); i++) {
            if (!account.getName().equals(old.optJSONObject(i).optString("username"))) {
                accounts.put(old.optJSONObject(i));
            }
        }
        prefs().edit().putString(KEY_ACCOUNTS, accounts.toString())
                .putString(KEY_CURRENT, account.getName()).apply();
    }

    /** No account is current any more. */
    static void clearCurrent() {
        prefs().edit().remove(KEY_CURRENT).apply();
    }

    static boolean removeAccount(String name) {
        JSONArray old = readAccounts();
        JSONArray accounts = new JSONArray();
        for (int i = 0; i < old.length(); i++) {
            if (!old.optJSONObject(i).optString("username").equals(name)) {
                accounts.put(old.optJSONObject(i));
            }
        }
        if (accounts.length() == old.length()) {
            return false;
        }
        prefs().edit().putString(KEY_ACCOUNTS, accounts.toString()).apply();
        return true;
    }
}
