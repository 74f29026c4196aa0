package cn.m4399.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.BasePay;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.WebPayCallback;

/**
 * The pay of a plain web pay channel: its page in a {@link GlassPayWebDialog}.
 */
public class WebPay extends BaseWebPay {

    public static class Factory implements BasePay.Factory {
        @Override
        public BasePay create(FragmentActivity activity, int paychannel) {
            return new WebPay(activity, paychannel);
        }
    }

    public WebPay(FragmentActivity activity, int paychannel) {
        super(activity, paychannel);
    }

    @Override
    public void showWebPay(int channelId, String url) {
        GlassPayWebDialog dialog = GlassPayWebDialog.newInstance(url);
        dialog.setCallback(new WebPayCallback() {
            @Override
            public void onProcessing(String url) {
                deliverResult(new PayResult(mId, PayResult.RESULT_CODE_ONPROCESS,
                        getResString("m4399_rec_result_order_on_process"), orderId, ""));
            }

            @Override
            public void onFinished(int code, String message) {
                deliverResult(new PayResult(mId, code, message, orderId, ""));
            }

            @Override
            public void onLeave() {
                deliverResult(new PayResult(mId, 9002, getResString("m4399_rec_result_leave_wap"),
                        orderId, ""));
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "GlassPayWebDialog");
    }
}
