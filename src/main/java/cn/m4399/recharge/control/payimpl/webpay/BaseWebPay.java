package cn.m4399.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.BasePay;

/**
 * A pay on a web page: once the order is created, {@link #showWebPay} shows the page the
 * platform answered for it, and the page's end is the result.
 */
public abstract class BaseWebPay extends BasePay {

    public BaseWebPay(FragmentActivity activity, int paychannel) {
        super(activity, paychannel);
    }

    /** Shows the pay page of the order. */
    public abstract void showWebPay(int channelId, String url);
}
