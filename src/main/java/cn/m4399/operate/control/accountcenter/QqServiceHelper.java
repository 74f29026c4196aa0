/*
 * Opens a chat with the client number stored in the shared user info, after a two-second progress
 * dialog the user can cancel. It also posts a request that stops an alert pop-up for the user.
 * openQq stores the context and number in fields that mRunnable reads later on the Handler. The
 * runnable acts only while the dialog is still showing, so cancelling dismisses the dialog and
 * removes the pending run. submitCloseAlert reports its outcome through CloseAlertCallback and, on
 * success, marks stopPop in the shared user info.
 */
package cn.m4399.operate.control.accountcenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.m4399.common.http.SdkHttpClient;
import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.util.MessageUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;
import cn.m4399.recharge.utils.common.AppUtils;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceFinder;

import org.apache.http.Header;
import org.json.JSONObject;

public class QqServiceHelper {
    private Context mContext;
    private FtnnProgressDialog progressDialog;
    private String qqNumber;
    /**
     * A Handler built without a Looper argument binds to the constructing thread's Looper. The
     * helper must therefore be created on a thread that has one, and mRunnable runs on that
     * thread.
     */
    private Handler mHandler = new Handler();

    public void openQq(Context context) {

        mContext = context;
        qqNumber = OperateContext.getInstance().getUserInfo().getClientQq();

        // With no number configured, the user gets a toast, and no dialog or delayed run is
        // started.
        if (TextUtils.isEmpty(qqNumber)) {
            MessageUtils.showToast(context, ResourceFinder.findString("m4399_ope_no_client_qq"));
        } else {

            progressDialog = FtnnProgressDialog.showDialog(context, ResourceFinder.findString
                    ("m4399_ope_opening_qq"));
            // Cancelling removes mRunnable, and then every other callback or message still queued
            // on this handler.
            progressDialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.dismiss();
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.removeCallbacksAndMessages(null);
                }
            });

            // The chat opens 2000 ms later, and only if the dialog has not been cancelled by then.
            mHandler.postDelayed(mRunnable, 2000);

        }

    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The dialog is nulled after dismissal, so a stale or repeated run finds nothing
            // showing and returns without opening anything.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            } else {
                return;
            }

            if (AppUtils.isQqInstalled(mContext)) {
                // If starting the chat Intent throws, for example because nothing handles the
                // scheme, the fixed web page used for the not-installed case opens instead.
                try {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber;
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));


                } catch (Exception e) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse
                            ("http://app" +
                            ".qq.com/#id=detail&appid=100686848")));
                }
            } else {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse
                        ("http://app" +
                        ".qq" +
                        ".com/#id=detail&appid=100686848")));
            }
        }
    };

    /**
     * 关闭私聊告警弹窗
     */

    public void submitCloseAlert(final CloseAlertCallback callback) {
        // Sends only the device info and the user state. Code "100" counts as success. Any other
        // reply passes on the server's "message", or "" when the response body is null.
        SdkHttpClient httpClient = new SdkHttpClient();

        RequestParams params = new RequestParams();
        OperateContext context = OperateContext.getInstance();
        params.put("device", context.getDeviceInfo());
        params.put("state", context.getUserInfo().getState());
        Logger.log("closeAlert params: " + params);

        httpClient.post(ApiUrls.vipSetStopPopUrl, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        if (response != null && response.optString("code").equals("100")) {
                            OperateContext.getInstance().getUserInfo().setStopPop(1);

                            callback.onResult(true, "");

                        } else {
                            String message = response != null ? response.optString("message") : "";
                            callback.onResult(false, message);
                        }
                    }

                    // Both failure overloads, for a JSON body and for a text body, report the same
                    // generic message. The callback fires whichever one the library chooses.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        callback.onResult(false, ResourceFinder.findString("m4399_ope_perfect_info_submit_fail"));

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);

                        callback.onResult(false, ResourceFinder.findString("m4399_ope_perfect_info_submit_fail"));
                    }

                }

        );
    }

    /**
     * On success, errMsg is always the empty string.
     */
    public interface CloseAlertCallback {
        void onResult(boolean success, String errMsg);
    }
}
