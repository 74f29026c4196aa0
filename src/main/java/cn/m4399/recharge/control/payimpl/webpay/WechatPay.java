package cn.m4399.recharge.control.payimpl.webpay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.m4399.recharge.control.model.wechat.WechatPayModel;
import cn.m4399.recharge.control.payimpl.BasePay;
import cn.m4399.recharge.control.request.CreateOrderRequest;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.WebPayCallback;
import cn.m4399.recharge.support.AsyncOperation;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Wechat pay
 * 
 */
public class WechatPay extends BaseWebPay {
	/**
	 * Package name looked up through PackageManager to decide whether Wechat is installed.
	 */
	private final String wechatPackage = "com.tencent.mm";

	/**
	 * Lets the payment framework build this pay type from an activity and a channel id without
	 * naming the class.
	 */
	public static class Factory implements BasePay.Factory {
		@Override
		public BasePay create(FragmentActivity activity, int paychannel) {
			return new WechatPay(activity, paychannel);
		}
	}

	public WechatPay(FragmentActivity activity, int paychannel) {
		super(activity, paychannel);

		model = new WechatPayModel();
	}

	/**
	 * Returns true when the payment must stop. A blocked channel first shows its notice. When
	 * isReady() is false it stops here without a message of its own. False means the payment may
	 * go on.
	 */
	private boolean handlePreCheck() {
		if (channel.isBlocked()) {
			showNotice(channel.detail.notice);

			return true;
		} else if (!isReady())
			return true;

		return false;
	}

	@Override
	public boolean startPay() {
		// Because of short-circuit evaluation, isWechatInstalled and its install toast run only
		// after the pre-checks pass, so the user never sees a blocked notice and an install tip
		// together.
		if (!handlePreCheck() && isWechatInstalled()) {
			RequestParams params = buildOrderParams(String.valueOf(mId),
					orderInfo);
			// Create order no.
			new AsyncOperation<JSONObject>(activity,
					new CreateOrderRequest(params),
					new AsyncOperation.Callback<JSONObject>() {
						@Override
						public void onResult(boolean succeed, int statusCode, String reason,
								JSONObject data) {
							if (succeed) {
								// Store order
								orderId = data.optString("order");
								onOrderCreated();
								// Show web pay page
								showWebPay(mId, data.optString("url"));
							} else {
								// Repeat mark
								if (statusCode == PayResult.RESULT_CODE_REPEAT_MARK) {
									// A repeat-mark status delivers the shared REPEAT_MARK result
									// instead of an error message. Every other failure shows the
									// server's reason.
									deliverResult(PayResult.REPEAT_MARK);
								} else
									showError(reason);
							}
						}
					}).start(getResString("m4399_rec_on_processing"));
		}

		// Returns true in every case, including when a check stopped the payment before any
		// request was sent.
		return true;
	}

	@Override
	public void showWebPay(int channelId, String url) {
		// channelId is not used here; the dialog needs only the url and payCallback to report its
		// outcome.
		GlassPayWebDialog wapDialog = GlassPayWebDialog.newInstance(url);
		wapDialog.setCallback(payCallback);
		wapDialog.show(activity.getSupportFragmentManager(),
				"GlassPayWebDialog");
	}

	@Override
	protected void onOrderResult(String signdOrderId, JSONObject order) {
	}

	private boolean isWechatInstalled() {
		PackageManager pm = activity.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(wechatPackage, 0);
			if (info == null)
				return false;

			Logger.i("Wechat app installed: %s, %s, %s",
					info.packageName, info.versionName, info.versionCode);

			// Make sure the weixin:// protocol can be handled
			Intent intent = new Intent();
			intent.setData(Uri.parse("weixin://"));
			if (canHandleIntent(activity, intent)) {
				Logger.i("Support weixin:// protocol");

				return true;
			} else {
				Toast.makeText(activity,
						ResUtils.findString("m4399_rec_wx_install_tips"), Toast.LENGTH_LONG).show();

				Logger.i("Do not Support weixin:// protocol");
				return false;
			}
		} catch (PackageManager.NameNotFoundException notFound) {
			Logger.d("The package %s inquired not exist", wechatPackage);

			Toast.makeText(activity, ResUtils.findString("m4399_rec_wx_install_tips"), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	private boolean canHandleIntent(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities in the default category, which are the ones an
		// implicit startActivity could reach. An empty list means the scheme cannot be opened.
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return activities.size() > 0;
	}

	private String getHint() {
		// String concatenation turns a null channel hint into the text "null" after the prefix.
		return getResString("m4399_rec_sms_hint_prefix") + channel.detail.hint;
	}

	/**
	 * Maps the web dialog's three events to results. Each result is tagged with mId, the stored
	 * orderId and getHint().
	 */
	protected WebPayCallback payCallback = new WebPayCallback() {
		@Override
		public void onProcessing(String url) {
			// The url argument is ignored. The processing code 9001 still counts as ok in
			// PayResult.isResultOk.
			deliverResult(new PayResult(mId,
					PayResult.RESULT_CODE_ONPROCESS,
					getResString("m4399_rec_result_order_on_process"),
					orderId, getHint()));
		}

		@Override
		public void onFinished(int code, String message) {
			// Passes the dialog's code and message through unchanged.
			deliverResult(new PayResult(mId, code, message, orderId, getHint()));
		}

		@Override
		public void onLeave() {
			// Leaving the page is reported as submitted (9002), which isResultOk also treats as ok
			// rather than as a failure.
			deliverResult(new PayResult(mId, PayResult.RESULT_CODE_SUCCESS_SUBMITTED,
					ResUtils.getString("m4399_rec_result_leave_wap"),
					orderId, getHint()));
		}
	};
}
