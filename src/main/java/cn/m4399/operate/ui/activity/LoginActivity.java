/*
 * Logs the user in by one of two paths, chosen in onCreate. When the channel enables game-box
 * OAuth and the OAUTH action resolves to an activity in the game-box package, that activity is
 * started for a result, and the refresh token it returns is exchanged at oauthRefreshUrl for an
 * account. Otherwise the "login_url" extra is loaded into the layout's web fragment. Reaching
 * oauthCallbackUrl hides the window, hands the page body to LoginUrlHandler and finishes, and load
 * errors retry "backup_url". Outcomes reach LoginResultDispatcher as 16 on success, 17 on server
 * failure, and 18 on cancel or missing data, before the activity finishes.
 */
package cn.m4399.operate.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import cn.m4399.common.http.HttpRequestClient;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.model.AccountInfo;
import cn.m4399.operate.model.ChannelInfo;
import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.control.accountcenter.LoginErrorListener;
import cn.m4399.operate.control.accountcenter.LoginResultDispatcher;
import cn.m4399.operate.control.accountcenter.LoginUrlHandler;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.operate.ui.fragment.CustomWebFragment;
import cn.m4399.operate.ui.fragment.WebViewCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.utils.helper.ResourceFinder;
import cn.m4399.recharge.utils.helper.Logger;
import cn.m4399.recharge.utils.helper.Strings;
import cn.m4399.recharge.utils.helper.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 弹出 WEB 窗口登录，或通过游戏盒授权登录。
 *
 */
public class LoginActivity extends FragmentActivity {

	/**
	 * Set only on the web path; backupUrl is read only in onReceivedError.
	 */
	private String loginUrl;
	private String backupUrl;

	private CustomWebFragment webViewFragment;

    /**
     * Filled in onCreate and sent only with the JavaScript load on non-legacy SDKs.
     */
    private Map<String, String> requestHeaders = new HashMap<>();
	/**
	 * A new dialog is made for each SSO request, shown in onStart and dismissed in onFinish.
	 */
	private FtnnProgressDialog progressDialog;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The header is added before the abort check, so it is present whichever path follows.
        requestHeaders.put("current-env", "sdk/olt");
        if (ActivityChecker.shouldAbort(this)) {
            return;
        }
        setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        // On this path no content view is set and webViewFragment stays null, so onKeyDown
        // forwards back presses nowhere.
        if (this.isGameboxOauthAvailable()) {
            setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            ChannelInfo cInfo = OperateContext.getInstance().getChannelInfo();
            final String gameKey = OperateCenter.getInstance().getConfig().getGameKey();
            final String channel = OperateContext.getInstance().getChannelInfo().getChannel();
            Intent intent = new Intent("com.m4399.gamecenter.action.OAUTH");
            intent.setPackage("com.m4399.gamecenter");
            intent.putExtra("client_id", cInfo.getClientId());
            // The game id is sent as an int, with 0 passed to Strings.parseInt as the fallback for
            // a non-numeric value.
            intent.putExtra("game_id", Strings.parseInt(cInfo.getGameId(), 0));
            intent.putExtra("device_id", OperateContext.getInstance().getDeviceInfo().getId());
            intent.putExtra("game_key", gameKey);
            intent.putExtra("channel", channel);
            Logger.debug("Gamebox oauth2 params: %s", intent.toString());
            // The request code is 0; onActivityResult does not check it and acts on the result
            // code alone.
            startActivityForResult(intent, 0);
        } else {
            Intent intent = getIntent();
            loginUrl = intent.getStringExtra("login_url");
            backupUrl = intent.getStringExtra("backup_url");
            setContentView(ResourceFinder.getLayoutId("m4399_ope_activity_login"));
            initWebView();
        }
	}

    private boolean isGameboxOauthAvailable() {
        if (OperateContext.getInstance().getChannelInfo().isGameboxOauthEnabled()) {
            Intent oauthIntent = new Intent("com.m4399.gamecenter.action.OAUTH");
            // resolveActivity returns null when nothing handles the action; the package comparison
            // accepts only a best match from the game-box package.
            ComponentName componentName = oauthIntent.resolveActivity(getPackageManager());
            return componentName != null && "com.m4399.gamecenter".equals(componentName.getPackageName());
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel, null data or any other code finishes with result 18.
        if (resultCode == Activity.RESULT_CANCELED) {
            this.finishWithResult(false, 18, null);
        } else if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Logger.debug(data.toString());
                String refreshToken = data.getStringExtra("refresh_token");
                String accountType = data.getStringExtra("account_type");
                String udid = data.getStringExtra("udid");
                Logger.debug("%s", udid);

                // update udid
                OperateContext.getInstance().getDeviceInfo().setUdid(udid);

                // The uid stays empty when the extra is absent; a long extra of 123 makes
                // getStringExtra return null, so the fallback yields "123".
                String uid = "";
                if (data.hasExtra("uid")) {
                    // The uid is read as a string, and as a long when it is not a string.
                    try {
                        uid = data.getStringExtra("uid");
                        if (uid == null) {
                            uid = String.valueOf(data.getLongExtra("uid", 0));
                        }
                    } catch (Exception e) {
                        uid = String.valueOf(data.getLongExtra("uid", 0));
                    }
                }
                this.loginWithSso(refreshToken, uid, accountType);
            } else {
                Logger.info("RESULT_DATA:NULL");
                this.finishWithResult(false, 18, null);
            }
        } else {
            Logger.info("RESULT_CODE:OTHER");
            this.finishWithResult(false, 18, null);
        }
    }

    private void loginWithSso(String refreshToken, String uid, final String accountType) {
        // Created before the request starts, because onStart shows it.
        progressDialog = new FtnnProgressDialog(this, ResourceFinder.getString("m4399_ope_loading_page"));
        HttpRequestClient ahcRequest = new HttpRequestClient();

		RequestParams params = new RequestParams();
		params.add("refresh_token", refreshToken);
		params.add("device", OperateContext.getInstance().getDeviceParam(uid));
		// suid is sent only when the channel enables it.
		if (OperateContext.getInstance().getChannelInfo().isSuidEnabled()) {
			params.put("suid", OperateContext.getInstance().getUserCenter().getSuid());
        }
		Logger.debug("SSO Login: " + ApiUrls.oauthRefreshUrl);
        ahcRequest.post(ApiUrls.oauthRefreshUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject rsp) {
                Logger.info("SSO LOGIN SUCCESS RESULT: " + rsp.optString("code"));
                // Success needs the code string "100" and a result object; for example,
                // {"code":100,"result":{...}} gives 16, while {"code":"101"} or a missing result
                // gives 17.
                if ("100".equals(rsp.optString("code")) && rsp.optJSONObject("result") != null) {
                    AccountInfo accountInfo = OperateContext.getInstance().getUserCenter()
                            .parseAccount(rsp.optJSONObject("result"), accountType);
                    finishWithResult(true, 16, accountInfo);
                } else {
                    finishWithResult(false, 17, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String rsp, Throwable throwable) {
                Logger.info("SSO LOGIN FAILURE RESULT: " + rsp);
                finishWithResult(false, 17, null);
            }

            // The JSON failure is routed to the string overload through String.valueOf, so a null
            // body is logged as "null" and still ends with 17.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject rsp) {
                onFailure(statusCode, headers, String.valueOf(rsp), throwable);
            }

            @Override
            public void onStart() {
                progressDialog.show();
                super.onStart();
            }

            @Override
            public void onFinish() {
                // The null check guards dismissal, since this callback does not create the dialog.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                super.onFinish();
            }
        });
    }


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webViewFragment != null) {
				webViewFragment.handleBack();
			}
		}
		// super.onKeyDown is never called, so default back handling is skipped; closing through
		// the fragment ends in onClose with result 18.
		return false;
	}

	private void initWebView() {
		// The fragment comes from the layout inflated by setContentView, so initWebView must run
		// after it.
		webViewFragment = (CustomWebFragment) getSupportFragmentManager()
				.findFragmentById(ResourceFinder.getId("login_webview"));
		webViewFragment.setTitle(ResourceFinder.getString("m4399_ope_login_title"));
		// The left button is hidden; the right button shows the back string.
		webViewFragment.getNavigationBar().hideLeftButton();
		webViewFragment.getNavigationBar().setRightButton(
                ResourceFinder.getString("m4399_ope_back"));

		final LoginUrlHandler loginUrlHandler = new LoginUrlHandler();
		loginUrlHandler.setListener(new LoginErrorListener() {
            @Override
            public void onLoginFailed(final String errorMessage) {
                // The activity finishes first; the toast uses this activity as its context to show
                // the server's message.
                finish();
                Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_LONG)
                        .show();
            }
        }, this);
		// This name must match the window.LoginNativeInterface object that the injected script
		// calls in onPageFinished.
		webViewFragment.addJavascriptInterface(loginUrlHandler, "LoginNativeInterface");
		webViewFragment.setWebViewCallback(customWebClient);
		webViewFragment.loadUrl(loginUrl);
	}

	private WebViewCallback customWebClient = new WebViewCallback() {
		@Override
		public boolean shouldOverrideUrlLoading(CustomWebFragment fragment, WebView webView, String url) {
			return super.shouldOverrideUrlLoading(fragment, webView, url);
		}

		@Override
		public void onPageStarted(CustomWebFragment fragment, WebView view, String url,
				Bitmap favicon) {
			view.getSettings().getUserAgentString();
			// The callback page is hidden as soon as it starts loading, so its raw content is not
			// shown.
			if (url.startsWith(ApiUrls.oauthCallbackUrl)) {
				setVisible(false);
			}
			super.onPageStarted(fragment, view, url, favicon);
		}

		@Override
		public void onPageFinished(CustomWebFragment fragment, WebView view, String url) {
			if (url.startsWith(ApiUrls.oauthCallbackUrl)) {
				Logger.info("onPageFinished:" + "Finish URL=" + url);
				// The header overload is used only when isLegacySdk is false; legacy SDKs load the
				// script without requestHeaders.
				if (DeviceUtils.isLegacySdk()) {
					view.loadUrl("javascript:window.LoginNativeInterface.parseLoginResponse(document.body.innerHTML);");
				} else {
					view.loadUrl("javascript:window.LoginNativeInterface.parseLoginResponse(document.body.innerHTML);", requestHeaders);
				}
				// The activity finishes right after the script is queued, without calling
				// finishWithResult.
				finish();
			}
			super.onPageFinished(fragment, view, url);
		}

		@Override
		public void onReceivedError(CustomWebFragment fragment, WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(fragment, view, errorCode, description, failingUrl);
            // On a load error, falls back to backupUrl unless it equals loginUrl or is the page
            // that failed.
            if (!loginUrl.equals(backupUrl) && !failingUrl.equals(backupUrl)) {
				view.loadUrl(backupUrl);
			}
		}

		@Override
		public void onClose(CustomWebFragment fragment) {
			// Closing the web page counts as a cancel, with result 18.
			finishWithResult(false,
					18, null);
		}
	};

	private void finishWithResult(boolean isLoginIn, int loginResult,
			AccountInfo accountInfo) {
		// The result is dispatched before finishing, so listeners hear it while this activity is
		// still the context passed in.
		LoginResultDispatcher.dispatch(isLoginIn, loginResult, accountInfo, this);
		finish();
	}
}
