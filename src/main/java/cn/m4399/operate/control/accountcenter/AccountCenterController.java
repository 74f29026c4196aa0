/*
 * Drives the account pages shown inside a hosting FragmentActivity. It swaps fragments into the
 * "framelayout" container, opens CustomWebFragment pages for password change, phone binding,
 * complaints, the info center and plain web pages, and routes links by scheme to a web page, an
 * Intent or a prompt dialog. Web pages get a JavaScript bridge and a WebFragmentListener, and
 * their close, error and success callbacks mostly end in closeCurrentPage, which pops the back
 * stack or finishes the activity when one fragment is left. loadLinkUrl asks the server for a
 * link, probes the primary address with a HEAD request and falls back to a backup address. Methods
 * that touch fragmentActivity need a controller built from a FragmentActivity or a Fragment.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.List;

import cn.m4399.common.http.SdkHttpClient;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.fragment.CouponListFragment;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.NetworkFragment;
import cn.m4399.operate.ui.fragment.PerfectInfoFragment;
import cn.m4399.operate.ui.fragment.PersonalSettingFragment;
import cn.m4399.operate.ui.fragment.WebFragmentListener;
import cn.m4399.operate.ui.widget.DialogCommon;
import cn.m4399.operate.ui.widget.PromptDialog;
import cn.m4399.operate.util.MessageUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.NumberUtils;
import cn.m4399.recharge.utils.common.ResourceFinder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountCenterController {

    /**
     * Set by all three constructors; used for the loading dialogs, toasts and prompts of
     * loadLinkUrl and showActionDialog.
     */
    private Activity activity;
    /**
     * Stays null when the controller is built from a plain Activity. Fragment transactions,
     * web-page callbacks and the dialogs built on DialogCommon all dereference it.
     */
    private FragmentActivity fragmentActivity;
    /**
     * Created lazily by showLoadingDialog and then reused, so repeated requests show one dialog
     * instead of stacking new ones.
     */
    private FtnnProgressDialog progressDialog = null;

    /**
     * Only the Fragment constructor sets this. The phone-binding success path reads it, and
     * timeout, error and success callbacks set it back to null so a later callback cannot refresh
     * a page that is gone.
     */
    private Fragment fragment;
    private final String sdkScheme = "sdk://";
    private final String gameboxScheme = "gamebox://";
    private final String httpScheme = "http://";
    private final String httpsScheme = "https://";

    /**
     * The backup argument is empty when the server sent no backup. After a failed probe of the
     * primary address, both arguments carry the backup.
     */
    public interface LinkCallback {
        void onLinkReady(String url, String backup);
    }
    /**
     * The same object serves both as the plain Activity for dialogs and as the FragmentActivity
     * for fragment transactions.
     */
    public AccountCenterController(FragmentActivity activity) {
        this.fragmentActivity = activity;
        this.activity = activity;
    }

    /**
     * Only activity is set here. Callers may use only the methods that need no fragmentActivity,
     * such as loadLinkUrl.
     */
    public AccountCenterController(Activity activity) {
        this.activity = activity;
    }

    /**
     * The host comes from fragment.getActivity(), so the fragment must already be attached.
     * Otherwise both activity fields end up null.
     */
    public AccountCenterController(Fragment fragment) {
        this.fragmentActivity = fragment.getActivity();
        this.fragment = fragment;
        activity = fragment.getActivity();
    }

    /**
     * The fragment is added to the back stack under its class name, so Back restores the page it
     * replaced. commitAllowingStateLoss lets the transaction go through even after the activity
     * saved its state, without throwing.
     */
    public void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.replace(ResourceFinder.findId("framelayout"), fragment);
        trans.addToBackStack(fragment.getClass().getName());
        trans.commitAllowingStateLoss();
    }

    public void openChangePassword(String url, String backup) {
        // When any CustomWebFragment is already open, the call does nothing. This keeps a second
        // tap from stacking another web page.
        if (CustomWebFragment.isOpened()) {
            return;
        }
        CustomWebFragment fragment = new CustomWebFragment();
        fragment.setTitle(ResourceFinder.findString("m4399_ope_usercenter_action_change_pwd"));
        fragment.setUrl(url);
        // 添加接口 并且开启javascript嵌套后
        // js会加载到网页中  通过js桥接口的返回 执行相应的操作。
        AccountJsHandler jsHandler = new AccountJsHandler();
        // The page reports a timeout or error through the bridge. The web page is closed, the
        // remembered fragment is dropped, and the page's own message is shown as a long toast.
        jsHandler.setListener(new AccountJsListener() {
            @Override
            public void onTimeout(String message) {
                closeCurrentPage();
                AccountCenterController.this.fragment = null;
                Toast.makeText(fragmentActivity, message, Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onError(String message) {
                closeCurrentPage();
                AccountCenterController.this.fragment = null;
                Toast.makeText(fragmentActivity, message, Toast.LENGTH_LONG)
                        .show();
            }
        });
        // "TimeoutCheck" must match the global name that the script injected in onPageFinished
        // calls, window.TimeoutCheck.
        fragment.addJavascriptInterface(jsHandler, "TimeoutCheck");

        // A commit is scheduled rather than run at once. The listener set just below is therefore
        // attached before the new fragment's lifecycle runs.
        showFragment(fragment); // 使用跳转模式显示h5内容

        // 设置兼容返回按钮，销毁当前浮窗
        fragment.setWebFragmentListener(new WebFragmentListener() {
            @Override
            public void onClose(CustomWebFragment fragment) {
                super.onClose(fragment);
                closeCurrentPage();
            }

            // 修改密码成功后提示重新登录
            @Override
            public void onPageFinished(CustomWebFragment fragment, WebView webView, String url) {
                // The whole body HTML is handed to the bridge's checkResponse. That is how
                // onTimeout or onError above get triggered for each loaded page.
                webView.loadUrl(
                        "javascript:window.TimeoutCheck.checkResponse(document.body.innerHTML);");
                super.onPageFinished(fragment, webView, url);
                if (url.indexOf("result=success") > 0) {
                    closeCurrentPage();
                    AccountCenterController.this.fragment = null;

                    // The dialog has one confirm button and cannot be cancelled by touch or Back.
                    // Its only way out is logout, which finishes the host and reports the logout.
                    final DialogCommon dialog = new DialogCommon(
                            fragmentActivity);
                    DialogCommon.Params mDialogPara = new DialogCommon.Params();
                    mDialogPara.title = ResourceFinder.findString("m4399_ope_warnning");
                    mDialogPara.message = ResourceFinder
                            .findString("m4399_ope_usercenter_change_pwd_warnning_msg");
                    mDialogPara.buttons = new String[] { ResourceFinder
                            .findString("m4399_ope_confirm") };
                    dialog.setup(mDialogPara, new DialogCommon.OnPositiveListener() {
                        @Override
                        public void onPositive() {
                            dialog.dismiss();
                            logout();
                        }
                    }, null);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            // 主地址加载失败时改用备用地址
            @Override
            public void onReceivedError(CustomWebFragment fragment, WebView webView,
                          int errCode, String description, String failingUrl) {
                super.onReceivedError(fragment, webView, errCode, description, failingUrl);
                // The backup is loaded only when the primary address failed and the backup is a
                // different, non-empty address. For example, if A fails, B is loaded; if B then
                // fails, failingUrl is B, not A, so nothing reloads and the pages cannot loop.
                if (failingUrl.equals(url)
                        && !TextUtils.isEmpty(backup)
                        && !backup.equals(url)) {
                    webView.loadUrl(backup);
                }
            }

        });
    }

    /**
     * The page gets a close button and a "CommitComplaintsSuccess" bridge. When the page reports a
     * successful submit, the web page is popped.
     */
    public void openComplaints(String url, String title) {
        if (CustomWebFragment.isOpened()) {
            return;
        }
        CustomWebFragment fragment = new CustomWebFragment();
        fragment.setTitle(title);
        fragment.setUrl(url);
        fragment.enableCloseButton();
        ComplaintsJSHandler complaintsJSHandler = new ComplaintsJSHandler();
        fragment.addJavascriptInterface(complaintsJSHandler,
                "CommitComplaintsSuccess");
        complaintsJSHandler.setListener(new ComplaintsListener() {

            @Override
            public void onCommitSuccess() {
                closeCurrentPage();
            }
        });

        showFragment(fragment);
        // 关闭时销毁当前页面
        fragment.setWebFragmentListener(new WebFragmentListener() {
            @Override
            public void onClose(CustomWebFragment fragment) {
                super.onClose(fragment);
                closeCurrentPage();
            }

        });
    }
    
    public void openQuestions(String url, String title) {
    	openComplaints(url + "?tab=question", title);
    }

    /**
     * Works like openChangePassword, except for what happens on success. The user is reloaded and
     * the settings page refreshed instead of forcing a logout.
     */
    public void openBindPhone(String url, String backup) {
        if (CustomWebFragment.isOpened()) {
            return;
        }

        final CustomWebFragment fragment = new CustomWebFragment();
        fragment.setTitle(ResourceFinder.findString("m4399_ope_usercenter_action_bind_phone"));
        fragment.setUrl(url);

        showFragment(fragment);

        AccountJsHandler jsHandler = new AccountJsHandler();
        jsHandler.setListener(new AccountJsListener() {
            @Override
            public void onTimeout(String message) {
                closeCurrentPage();
                AccountCenterController.this.fragment = null;
                Toast.makeText(fragmentActivity, message, Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onError(String message) {
                closeCurrentPage();
                AccountCenterController.this.fragment = null;
                Toast.makeText(fragmentActivity, message, Toast.LENGTH_LONG)
                        .show();
            }
        });
        fragment.addJavascriptInterface(jsHandler, "TimeoutCheck");
        fragment.setWebFragmentListener(new WebFragmentListener() {
            @Override
            public void onClose(CustomWebFragment fragment) {
                super.onClose(fragment);
                closeCurrentPage();
            }

            // 绑定成功后重新加载用户信息并刷新个人设置页面
            @Override
            public void onPageFinished(CustomWebFragment fragment, WebView webView, String url) {
                webView.loadUrl(
                        "javascript:window.TimeoutCheck.checkResponse(document.body.innerHTML);");
                super.onPageFinished(fragment, webView, url);
                // The user reload runs asynchronously. The toast and the refresh happen in its
                // callback, after the bind page has already been closed at the end of this branch.
                if (url.indexOf("result=success") > 0) {
                    // 处理手机绑定成功的事件
                    new UserLoader().loadUser(fragmentActivity, true,
                            new UserLoader.UserLoadCallback() {
                                @Override
                                public void onSuccess(User user) {
                                    Toast.makeText(
                                            fragmentActivity,
                                            ResourceFinder.findString("m4399_ope_usercenter_action_bind_phone_success"),
                                            Toast.LENGTH_LONG).show();
                                    // Only a controller of the settings page has one to refresh.
                                    if (AccountCenterController.this.fragment instanceof PersonalSettingFragment) {
                                        ((PersonalSettingFragment) AccountCenterController.this.fragment)
                                                .refreshUserInfo();
                                    }
                                    // 返回当前栈中的fragment
                                    fragmentActivity
                                            .getSupportFragmentManager()
                                            .getFragments();
                                    // Clearing the reference makes the refresh happen at most once
                                    // per remembered page.
                                    AccountCenterController.this.fragment = null;
                                }

                                @Override
                                public void onFailure(int code, String state, String message) {
                                    Toast.makeText(fragmentActivity,
                                            ResourceFinder.findString("m4399_ope_error_unlogin"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                    // This runs right after the user load starts, not when it finishes. The bind
                    // page is popped before the result arrives.
                    closeCurrentPage();

                }
            }

            @Override
            public void onReceivedError(CustomWebFragment fragment, WebView webView,
                          int errCode, String description, String failingUrl) {
                super.onReceivedError(fragment, webView, errCode, description, failingUrl);
                if (failingUrl.equals(url)
                        && !TextUtils.isEmpty(backup)
                        && !backup.equals(url)) {
                    webView.loadUrl(backup);
                }
            }

        });

    }

    /**
     * Cancel only dismisses the dialog; confirm dismisses it and logs out. Unlike the
     * password-change dialog, this one keeps the default cancelable behaviour.
     */
    public void showLogoutDialog() {
        final DialogCommon dialog = new DialogCommon(
                fragmentActivity);
        DialogCommon.Params mDialogPara = new DialogCommon.Params();
        mDialogPara.title = ResourceFinder.findString("m4399_ope_warnning");
        mDialogPara.message = ResourceFinder
                .findString("m4399_ope_usercenter_logout_warnning_msg");
        mDialogPara.buttons = new String[] {
                ResourceFinder.findString("m4399_ope_cancel"),
                ResourceFinder.findString("m4399_ope_confirm") };
        dialog.setup(mDialogPara, new DialogCommon.OnPositiveListener() {
            @Override
            public void onPositive() {
                dialog.dismiss();
                logout();
            }
        }, new DialogCommon.OnNegativeListener() {
            @Override
            public void onNegative() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns null while another CustomWebFragment is open, so every caller must check for null
     * before showing the result. The fragment is built but not shown here.
     */
    public CustomWebFragment createInfoCenterFragment(String url) {
        if (CustomWebFragment.isOpened()) {
            return null;
        }
        CustomWebFragment fragment = new CustomWebFragment();
        fragment.setTitle(ResourceFinder
                .findString("m4399_ope_usercenter_information_center"));
        fragment.setUrl(url);
        fragment.enableCloseButton();
        fragment.setWebFragmentListener(new WebFragmentListener() {
            @Override
            public void onClose(CustomWebFragment fragment) {
                super.onClose(fragment);
                closeCurrentPage();
            }
        });
        return fragment;
    }

    public void openInfoCenter(String url) {
        CustomWebFragment fragment = createInfoCenterFragment(url);
        if (fragment != null) {
            showFragment(fragment);
        }
    }

    /**
     * The host activity is finished before the logout notification is sent.
     */
    private void logout() {
        // 退出用户中心, 并通知登录
        fragmentActivity.finish();
        AccountNotifier.notifyLogout(true, false);
    }

    // 关闭顶部fragment
    private void closeCurrentPage() {
        FragmentManager manager = fragmentActivity
                .getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        // 如果到了最底部的fragment 就直接finish掉activity
        if (fragments.size() == 1) {
            fragmentActivity.finish();
        } else {
            manager.popBackStack();
        }
    }

    /**
     * A server code other than "100" returns silently, with the loading dialog already dismissed.
     * A missing "code" makes getString throw, which is reported as a generic error toast.
     */
    public void loadLinkUrl(String type, final LinkCallback callback) {
        postRequest(type, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                Logger.log("rquest link success: %s", response);
                dismissLoadingDialog();
                try {
                    if (!response.getString("code").equals("100")) {
                        return;
                    }
                    final String url = response
                            .optString("result");
                    final String backup = response
                            .optString("backup");

                    // With a backup, the primary address is probed with a HEAD request behind a
                    // second loading dialog. Any reply counted as success yields (url, backup),
                    // and a failure yields (backup, backup). Without a backup, the primary address
                    // is handed over unprobed with an empty backup.
                    if (!TextUtils.isEmpty(backup)) {
                        final FtnnProgressDialog loadingDialog = FtnnProgressDialog
                                .showDialog(activity, ResourceFinder
                                        .findString("m4399_ope_loading_page"));
                        AsyncHttpClient client = new AsyncHttpClient(true,
                                80, 443);
                        client.head(url, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, byte[] response) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                callback.onLinkReady(url, backup);
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, byte[] responseBody, Throwable error) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                callback.onLinkReady(backup, backup);
                            }
                        });
                    } else {
                        callback.onLinkReady(url, "");
                    }
                } catch (JSONException e) {
                    MessageUtils.showToast(activity, ResourceFinder
                            .findString("m4399_ope_error_known"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                dismissLoadingDialog();
                MessageUtils.showToast(activity, ResourceFinder.findString("m4399_ope_error_known"));
            }
        });
    }

    /**
     * The loading dialog is shown before the request is sent, so every handler passed in must
     * dismiss it, as both branches in loadLinkUrl do. The requested link type travels as "type",
     * next to the device info, the user state and topbar=true.
     */
    private void postRequest(String type,
                             JsonHttpResponseHandler responseHandler) {
        showLoadingDialog();
        SdkHttpClient httpClient = new SdkHttpClient();

        RequestParams params = new RequestParams();
        params.put("type", type);
        OperateContext context = OperateContext.getInstance();
        params.put("device", context.getDeviceInfo());
        params.put("state", context.getUserInfo().getState());
        params.put("topbar", "true");
        httpClient.post(ApiUrls.gameUrl, params, responseHandler);
    }

    /**
     * Reuses the single progressDialog. It is re-shown only when hidden, so calling this twice in
     * a row shows one dialog.
     */
    private void showLoadingDialog() {
        if (progressDialog == null) {
            progressDialog = FtnnProgressDialog.showDialog(activity,
                    ResourceFinder.findString("m4399_ope_loading_page"));
        } else {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void openPerfectInfo() {
        showFragment(new PerfectInfoFragment());
    }

    public void openCouponList() {
        showFragment(new CouponListFragment());
    }

    // 打开优惠券说明页面
    public void openCoupons(String url, String title) {
        openWebPage(title, url);
    }

    // 打开网页 用来打开热点首页 广告页面等
    public void openWebPage(String title, String url) {
        if (CustomWebFragment.isOpened()) {
            return;
        }
        CustomWebFragment fragment = new CustomWebFragment();
        fragment.setTitle(title);
        fragment.setUrl(url);
        fragment.enableCloseButton();
        showFragment(fragment);
        // 关闭网页
        fragment.setWebFragmentListener(new WebFragmentListener() {
            @Override
            public void onClose(CustomWebFragment fragment) {
                super.onClose(fragment);
                closeCurrentPage();
            }
        });
    }

    public void openUrl(String url, String backup) {
        if (TextUtils.isEmpty(url)) {
            MessageUtils.showToast(fragmentActivity, "no url");
            return;
        }
        if (url.startsWith(httpScheme) || url.startsWith(httpsScheme)) {
            OperateContext context = OperateContext.getInstance();
            Uri uri = Uri.parse(url);
            Uri updatUri = uri
                    .buildUpon()
                    .appendQueryParameter("deviceid",
                            context.getDevice().getId())
                    .appendQueryParameter("gamekey",
                            context.getGameInfo().getGameKey())
                    .appendQueryParameter("uid",
                            context.getUserInfo().getUid())
                    .appendQueryParameter("state",
                            context.getUserInfo().getState())
                    .appendQueryParameter("orientation",
                            String.valueOf(OperateCenter.getInstance()
                                    .getConfig().getOrientation()))
                    .build();
            openWebPage(backup, updatUri.toString());
        } else if (url.startsWith(gameboxScheme) && canHandleAction(url)) {
            fragmentActivity.startActivity(createActionIntent(url));
        } else if (url.startsWith(gameboxScheme)) {
            showActionDialog(getActionParam(url));
        }
    }

    /**
     * On confirm, the game box URL opens in a web page whose back-stack name is the current time
     * in milliseconds, so each entry gets its own name. Its close handler pops the back stack
     * directly, so it never finishes the activity the way closeCurrentPage can.
     */
    private void showGameStorePrompt() {
        PromptDialog.showPrompt(fragmentActivity,
                ResourceFinder.findDrawable("m4399_ope_dialog_img_user_account"),
                ResourceFinder.findString("m4399_ope_pop_user_center_msg"),
                new PromptDialog.Callback() {
                    @Override
                    public void onResult(boolean confirmed) {
                        if (confirmed) {
                            CustomWebFragment fragment = new CustomWebFragment();
                            fragment.setTitle(ResourceFinder
                                    .findString("m4399_ope_game_store"));
                            fragment.setUrl(OperateContext.getInstance()
                                    .getGameBoxUrl());

                            FragmentManager manager = fragmentActivity
                                    .getSupportFragmentManager();
                            FragmentTransaction transaction = manager
                                    .beginTransaction();
                            transaction.addToBackStack(String
                                    .valueOf(System.currentTimeMillis()));
                            transaction
                                    .replace(ResourceFinder.findId("framelayout"),
                                            fragment).commit();

                            fragment.setWebFragmentListener(new WebFragmentListener() {
                                @Override
                                public void onClose(
                                        CustomWebFragment fragment) {
                                    super.onClose(fragment);
                                    fragmentActivity
                                            .getSupportFragmentManager()
                                            .popBackStack();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * 切换帐号 启动指定activity 如果没有 会提示
     */
    public void switchAccount() {
        // "游戏盒"->"个人设置"页面, 跳转游戏盒内切换帐号的页面
        Intent intent = new Intent("com.m4399.gamecenter.action.SWITCH_USER");
        
        // With no activity registered for the switch-user action, the user is prompted to open the
        // game store instead. Otherwise the Intent carries the client id, the game id parsed to an
        // int (0 when not numeric), the uid, the game key and the channel. The result comes back
        // to the host activity with request code 0.
        List<ResolveInfo> acts = fragmentActivity.getPackageManager()
                .queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        if (acts.size() == 0) {
            showGameStorePrompt();
        } else {
            String clientID = OperateContext.getInstance().getGameInfo()
                    .getClientId();
            String key = OperateCenter.getInstance().getConfig()
                    .getGameKey();
            String channelCode = OperateContext.getInstance().getGameInfo()
                    .getChannel();
            intent.putExtra("client_id", clientID);

            String gameId = OperateContext.getInstance().getGameInfo()
                    .getGameId();
            intent.putExtra("game_id", NumberUtils.toInt(gameId, 0));

            String uid = OperateContext.getInstance().getUserInfo().getUid();
            intent.putExtra("uid", uid);
            intent.putExtra("game_key", key);
            intent.putExtra("channel", channelCode);

            Logger.log("Will change account, [" + clientID + ", " + gameId
                    + ", " + uid + "]");
            fragmentActivity.startActivityForResult(intent, 0);
        }
    }

    /**
     * 显示提示窗口 点击确定打开游戏盒页面
     */
    private void showActionDialog(String action) {
        // Four known actions each pick their own image and message. Any other action leaves resId
        // at 0 and text at null, and the prompt is still shown. On confirm, the game box page
        // opens through openWebPage.
        String text = null;
        int resId = 0;
        if (action.equals("com.m4399.gamecenter.action.FORUMS_DETAILS")) {
            resId = ResourceFinder.findDrawable("m4399_ope_dialog_img_game_circle");
            text = ResourceFinder.findString("m4399_ope_pop_game_circle_msg");
        } else if (action.equals("com.m4399.gamecenter.action.GAME_DETAILS")) {
            resId = ResourceFinder.findDrawable("m4399_ope_dialog_img_website");
            text = ResourceFinder.findString("m4399_ope_pop_website_msg");
        } else if (action.equals("com.m4399.gamecenter.action.GAME_STRATEGY")) {
            resId = ResourceFinder.findDrawable("m4399_ope_dialog_raiders");
            text = ResourceFinder.findString("m4399_ope_pop_user_raiders_msg");
        } else if (action.equals("com.m4399.gamecenter.action.GAME_GIFT")) {
            resId = ResourceFinder.findDrawable("m4399_ope_dialog_img_gift_bag");
            text = ResourceFinder.findString("m4399_ope_pop_gift_bag_msg");
        }

        PromptDialog.showPrompt(activity, resId, text, new PromptDialog.Callback() {
            @Override
            public void onResult(boolean confirmed) {
                if (confirmed) {
                    String url = OperateContext.getInstance().getGameBoxUrl();
                    openWebPage("游戏盒", url);
                }
            }
        });
    }

    /**
     * sdk links map to the user-center activity and gamebox links to an action Intent. Every other
     * case returns null, including http links that isValidActionUrl accepts, so callers must check
     * for null.
     */
    public Intent createActionIntent(String url) {
        if (!isValidActionUrl(url)) {
            return null;
        }

        if (url.startsWith(sdkScheme)) {
            return createUserCenterIntent(url);
        }

        if (url.startsWith(gameboxScheme)) {
            return createGameboxIntent(url);
        }

        return null;
    }

    private Intent createGameboxIntent(String url) {
        Intent intent = new Intent(getActionParam(url));
        // The access token goes to the game box alone.
        intent.setPackage("com.m4399.gamecenter");
        OperateContext context = OperateContext.getInstance();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("forums_id",
                NumberUtils.toInt(context.getGameInfo().getForumsId(), 0));
        intent.putExtra("game_id",
                NumberUtils.toInt(context.getGameInfo().getGameId(), 0));
        intent.putExtra("client_id", context.getGameInfo().getClientId());
        intent.putExtra("uid", context.getUserInfo().getUid());
        intent.putExtra("access_token", context.getUserInfo().getAccessToken());
        intent.putExtra("device_id", OperateContext.getInstance().getDevice()
                .getId());
        Logger.log(intent.toString());
        return intent;
    }

    /**
     * Only the scheme matters here; the rest of the URL is not read. FLAG_ACTIVITY_CLEAR_TOP
     * brings an existing UserCenterActivity in the task to the front instead of stacking a new
     * one.
     */
    private Intent createUserCenterIntent(String url) {
        Intent intent = new Intent();
        intent.setClass(OperateCenter.getInstance().getConfig()
                .getAppContext(), UserCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Logger.log(intent.toString());
        return intent;
    }

    private boolean isValidActionUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(httpScheme)) {
                return true;
            } else if (url.startsWith(gameboxScheme)
                    || url.startsWith(sdkScheme)) {
                return url.contains("action");
            }
        }

        return false;
    }

    /**
     * The query is limited to the one package set on the Intent. A single matching activity is
     * enough to return true.
     */
    public boolean canHandleAction(String url) {
        if (!isValidActionUrl(url)) {
            return false;
        }

        Context context = OperateCenter.getInstance().getConfig()
                .getAppContext();
        String action = getActionParam(url);

        // 检测是否可以响应指定action的Intent
        Intent intent = new Intent(action);
        intent.setPackage("com.m4399.gamecenter");
        List<ResolveInfo> acts = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        if (acts.size() > 0) {
            return true;
        }

        return false;
    }

    public String getActionParam(String url) {
        if (!TextUtils.isEmpty(url)) {
            String action = Uri.parse(url).getQueryParameter("action");
            return action == null ? "" : action;
        }
        return "";
    }


    /**
     * Replaces the content without adding to the back stack, so Back does not return to the failed
     * page. NetworkFragment keeps that page as the one to retry, and the error type travels in its
     * arguments.
     */
    public void showNetworkError(Fragment fragment, int error) {
        FragmentManager manager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();

        Fragment nFragment = new NetworkFragment();
        ((NetworkFragment) nFragment).setRetryFragment(fragment);
        Bundle data = new Bundle();
        data.putInt("error_type", error);
        data.putString("nav_title", ResourceFinder.findString("m4399_ope_index_title"));
        nFragment.setArguments(data);
        trans.replace(ResourceFinder.findId("framelayout"), nFragment);
        trans.commitAllowingStateLoss();
    }

}
