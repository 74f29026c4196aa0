package cn.m4399.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;

import cn.m4399.recharge.control.payimpl.BasePay;
import cn.m4399.recharge.support.AsyncOperation;

/**
 * A pay on a web page: the order is created on the platform, which answers the page of the
 * order; {@link #showWebPay} shows it, and the page's end is the result.
 */
public abstract class BaseWebPay extends BasePay {

    public BaseWebPay(FragmentActivity activity, int paychannel) {
        super(activity, paychannel);
    }

    /** Shows the pay page of the order. */
    public abstract void showWebPay(int channelId, String url);

    @Override
    public boolean startPay() {
        if (session.isBlocked()) {
            showNotice(session.detail.notice);
        } else if (isReady()) {
            createOrder(new AsyncOperation.Callback<JSONObject>() {
                @Override
                public void onResult(boolean succeed, int statusCode, String reason, JSONObject data) {
                    showWebPay(mId, data.optString("url"));
                }
            });
        }
        return true;
    }
}
