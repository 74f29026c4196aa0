/*
 * Hosts one fragment in the "framelayout" container, chosen by the FRG_TYPE intent extra: an index
 * page, a coupon picker built from the intent's extras, or an info page for the MSG_URL extra. It
 * also takes results from screens it launched. Request 1001 refreshes the top fragment as a
 * personal-settings page. An OK result carrying a uid that differs from the signed-in one posts
 * the refresh token to the OAuth refresh endpoint. That request updates the shared account info
 * and then either notifies the init listener or relaunches the app, while driving the load
 * progress of currentFragment, which it casts to IndexFragment. Key presses and the destruction of
 * a message page are reported to the shared page-event handler.
 */
package cn.m4399.operate.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.m4399.common.net.HttpRequestClient;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.model.AccountInfo;
import cn.m4399.operate.control.accountcenter.AccountCenterController;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.ui.fragment.IndexFragment;
import cn.m4399.operate.ui.fragment.PersonalSettingFragment;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.fragment.other.CouponSelectFragment;
import cn.m4399.recharge.utils.common.ResourceUtils;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.Strings;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The activity hosting the user center related fragments.
 *
 */
public class UserCenterActivity extends FragmentActivity {

    /**
     * Builds fragments for this activity; createFragment uses it only for the info page of type 2.
     */
    private AccountCenterController accountFragmentFactory;

    /**
     * The fragment placed in the container in onCreate; switchUserAccount casts it to
     * IndexFragment to show progress and refresh user info.
     */
    private Fragment currentFragment;

    /**
     * Read from FRG_TYPE in onCreate and checked again in onDestroy, where 2 marks a message page.
     */
    private int fragmentType = 0;

    /**
     * Assigned only when createFragment handles type 2.
     */
    private String msgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the checker says so, onCreate returns before any layout, controller or fragment is
        // set up, so the fields below keep their defaults.
        if (ActivityChecker.shouldFinish(this)) {
            return;
        }

        // The orientation comes from the global operate-center config, so every user center page
        // follows the host game's setting.
        this.setRequestedOrientation(
                OperateCenter.getInstance().getConfig().getOrientation());
        this.setContentView(ResourceUtils.getLayoutId("m4399_ope_activity_usercenter"));

        // Create the factory to produce appropriate fragments
        accountFragmentFactory = new AccountCenterController(UserCenterActivity.this);

        // Get the first fragment to show
        fragmentType = getIntent().getIntExtra("FRG_TYPE", 0);
        // replace swaps out whatever the container holds, so only one fragment sits in it at a
        // time.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        currentFragment = createFragment();
        ft.replace(ResourceUtils.getId("framelayout"), currentFragment).commit();
    }

    /**
     * Any type other than 1 or 2 falls back to the index page; for example FRG_TYPE 5 gives an
     * IndexFragment. Type 2 without a MSG_URL extra returns null.
     */
    private Fragment createFragment() {
        // Fragment id:
        //  0 for IndexFragment
        //  1 for CouponSelectFragment
        //  2 for the page at MSG_URL.
        switch (fragmentType) {
            case 0:
                return new IndexFragment();
            case 1:
                CouponSelectFragment couponSelectFragment = new CouponSelectFragment();
                // The whole intent extras bundle becomes the fragment's arguments, so the coupon
                // picker reads the same keys the caller put in the intent.
                couponSelectFragment.setArguments(getIntent().getExtras());
                return couponSelectFragment;
            case 2:
                msgUrl = getIntent().getStringExtra("MSG_URL");
                if (msgUrl == null) {
                    return null;
                }
                return accountFragmentFactory.createInfoCenterFragment(msgUrl);
            default:
                return new IndexFragment();
        }

    }

    /**
     * Receive the personal setting result and the account switch result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1001 is tested before the result code, so the settings refresh runs whatever
        // result code the settings screen returned.
        if (requestCode == 1001) {
            final List<Fragment> fragmentList =
                    getSupportFragmentManager().getFragments();
            // The last entry of the manager's list is taken as the settings page. Nothing happens
            // when the list is empty or that last slot is null; otherwise the entry is cast to
            // PersonalSettingFragment.
            if (fragmentList.size() <= 0
                    || fragmentList.get(fragmentList.size() - 1) == null) {
                return;
            }
            ((PersonalSettingFragment) fragmentList.get(fragmentList.size() - 1))
                    .refreshInfo();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Canceled results, OK results without data and any other result code all end in the
            // no-op handler.
            handleEmptyResult();
        } else if (resultCode == Activity.RESULT_OK) {
            if (data != null) {

                final String refreshToken = data.getStringExtra("refresh_token");
                final String accountType = data.getStringExtra("account_type");
                // The uid stays empty when the result has no uid extra; an empty uid skips the
                // same-account check below, and the switch still goes ahead.
                String uid = "";
                if (data.hasExtra("uid")) {
                    try {
                        // The uid may be passed as a String
                        uid = data.getStringExtra("uid");
                        // or as a long, which reads as no String
                        if (uid == null) {
                            // getLongExtra falls back to 0, so a uid extra that is neither a
                            // String nor a long yields "0".
                            uid = String.valueOf(data.getLongExtra("uid", 0));
                        }
                    } catch (Exception e) {
                        // or as a long
                        uid = String.valueOf(data.getLongExtra("uid", 0));
                    }
                }
                Logger.d("After account changed: [" + accountType + ", " + uid + "]");

                // Switching to the current account: nothing to do.
                if (!Strings.isEmpty(uid)
                        && uid.equals(OperateContext.instance().accountInfo().getUid())) {
                    Logger.i("Switch the same account, cancel other action.");

                    return;
                }
                switchUserAccount(refreshToken, uid, accountType);
            } else {
                handleEmptyResult();
            }
        } else {
            handleEmptyResult();
        }
    }

    private void switchUserAccount(String refreshToken, String uid, String accountType) {
        // The cast is done before the request, and the callbacks use this captured reference for
        // progress.
        final IndexFragment indexFragment = ((IndexFragment) currentFragment);

        HttpRequestClient client = new HttpRequestClient();

        RequestParams params = new RequestParams();
        params.add("refresh_token", refreshToken);
        // The device parameter is built from the uid of the account being switched to, not the
        // current one.
        params.add("device", OperateContext.instance().getDeviceParam(uid));
        // suid is sent only when the game info reports one.
        if (OperateContext.instance().gameInfo().hasSuid()) {
            params.put("suid", OperateContext.instance().accountInfo().getSuid());
        }

        client.post(ApiUrls.oauthRefreshUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Progress moves forward by a random fraction of what remains. For example, at 40
                // with a random value of 0.5 it becomes 40 + 0.5 * 60 = 70; because the random
                // value is below 1, the result stays under 100.
                indexFragment.setLoadProgress((int) (indexFragment.getLoadProgress()
                        + Math.random()
                        * (100 - indexFragment.getLoadProgress())));
                Logger.d("onSuccess: [ statusCode=" + statusCode + ", response="
                        + response + "]");

                // optString returns an empty string when "code" is absent, so a reply without a
                // code falls into the error branch.
                if (response.optString("code").equals("100")) {
                    // Parse account information from response.
                    final AccountInfo userInfo = OperateContext.instance().accountInfo();
                    // The shared account info is updated in place only when a result object is
                    // present. The account type from the returned intent is passed along.
                    if (response.optJSONObject("result") != null) {
                        userInfo.updateFrom(response.optJSONObject("result"), accountType);
                    }

                    final OperateCenter.OnInitGloabListener listener =
                            OperateCenter.getInstance().getOnInitGloabListener();
                    // With an init listener, the game is told the switch succeeded and the index
                    // page reloads user info. Without one, the app's launch intent is started with
                    // FLAG_ACTIVITY_CLEAR_TOP.
                    if (listener != null) {
                        listener.onSwitchUserAccountFinished(true, userInfo.getUserInfo());
                        ((IndexFragment) currentFragment).refreshUserInfo();
                    } else {
                        Intent intent = getPackageManager()
                                .getLaunchIntentForPackage(getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else {
                    String message = response.optString("message");
                    // When the server sends no message, a generic switch-failed string is shown.
                    if (Strings.isEmpty(message)) {
                        Toast.makeText(
                                UserCenterActivity.this,
                                ResourceUtils.getString(
                                        "m4399_ope_switch_user_failed_error_known"),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(UserCenterActivity.this, message, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                // Progress is completed after both the success and error-code branches; the
                // failure callbacks leave it where it is.
                indexFragment.setLoadProgress(100);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response,
                    Throwable error) {
                Logger.d("onFailure: [ statusCode=" + statusCode + ", errorResponse="
                        + response + "]");
                Toast.makeText(
                        UserCenterActivity.this,
                        ResourceUtils.getString("m4399_ope_switch_user_failed_error_known"),
                        Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error,
                    JSONObject response) {
                // A JSON failure is forwarded to the string overload. String.valueOf turns a null
                // response into the text "null".
                onFailure(statusCode, headers, String.valueOf(response), error);
            }

            @Override
            public void onStart() {
                // Show loading progress when the request is started
                indexFragment.setLoadProgress((int) (100 * Math.random()));
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Called for canceled and unhandled results, where nothing needs to happen.
     */
    private void handleEmptyResult() {
        // Intentionally left empty.
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page event fires for any key code, not only back, once for each visible
        // IndexFragment; the key is then passed on to the default handling.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (final Fragment f : fragments) {
            if (f instanceof IndexFragment && f.isVisible()) {
                OperateContext.instance().pageEvents().onBackPressed();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Only the message page (type 2) reports its destruction to the page-event handler.
        if (fragmentType == 2) {
            OperateContext.instance().pageEvents().onActivityDestroy();
        }
        super.onDestroy();
    }


}
