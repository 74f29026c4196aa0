package cn.m4399.recharge.control.payimpl.sms;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.recharge.control.payimpl.BasePay;
import cn.m4399.recharge.control.request.ApiRequest;
import cn.m4399.recharge.core.UserState;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.Session;
import cn.m4399.recharge.support.AsyncOperation;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.concrete.confirm.SmsCaptchaView;
import cn.m4399.recharge.ui.fragment.concrete.confirm.WoCfmFragment;

/**
 * SMS pay with a captcha: the confirm page ({@link WoCfmFragment}) takes the phone number; the
 * order is created and the platform sends a captcha to the phone ({@link ApiUrls#smsCaptchaUrl});
 * the captcha typed is checked ({@link ApiUrls#smsSubmitUrl}), which submits the order. Outcomes
 * go to the page's {@link SmsCaptchaView}.
 */
public class CaptchaPayImpl extends BasePay {

    /** Code the page hears when the captcha could not be checked (it may submit again). */
    public static final int CODE_RETRY = 6;

    public static class Factory implements BasePay.Factory {
        @Override
        public BasePay create(FragmentActivity activity, int paychannel) {
            return new CaptchaPayImpl(activity, paychannel);
        }
    }

    private SmsCaptchaView captchaView;

    public CaptchaPayImpl(FragmentActivity activity, int paychannel) {
        super(activity, paychannel);
        orderId = orderInfo.getOrderId();
    }

    public void setCaptchaView(SmsCaptchaView captchaView) {
        this.captchaView = captchaView;
    }

    /** Opens the confirm page for the order's amount and coupon. */
    @Override
    public boolean startPay() {
        if (channel.isBlocked()) {
            showNotice(channel.detail.notice);
        } else if (isReady()) {
            Bundle args = new Bundle();
            args.putString("money", orderInfo.getMoney());
            args.putInt("coupon_index", orderInfo.getCouponRepository().getUsingIndex());
            WoCfmFragment page = new WoCfmFragment();
            page.setArguments(args);
            ((RechargeActivity) activity).navigate(page, mId);
        }
        return true;
    }

    /**
     * Creates the order once for the recharge (a confirm page opened again goes on with it), then
     * has the captcha sent to the phone number typed.
     */
    public void requestCaptcha(final Session order, SmsCaptchaView view) {
        captchaView = view;
        if (orderId.length() == 0) {
            createOrder(new AsyncOperation.Callback<JSONObject>() {
                @Override
                public void onResult(boolean succeed, int statusCode, String reason, JSONObject data) {
                    order.setOrderId(orderId);
                    sendCaptcha();
                }
            });
        } else {
            sendCaptcha();
        }
    }

    private void sendCaptcha() {
        RequestParams params = new RequestParams();
        params.put("state", OperateContext.getInstance().getUser().getState());
        params.put("order", orderId);
        params.put("phone", UserState.getInstance().getTelNumber());
        new AsyncOperation<JSONObject>(activity, new ApiRequest(ApiUrls.smsCaptchaUrl, params),
                new AsyncOperation.Callback<JSONObject>() {
                    @Override
                    public void onResult(boolean succeed, int statusCode, String reason, JSONObject data) {
                        captchaView.showResult(succeed,
                                succeed ? getResString("m4399_rec_sms_captcha_sent") : reason);
                    }
                }).start(getResString("m4399_rec_sms_on_sending_captcha"));
    }

    /** Has the platform check the captcha; the page hears the code (CODE_RETRY: no answer). */
    public void submitCaptcha(String captcha) {
        RequestParams params = new RequestParams();
        params.put("state", OperateContext.getInstance().getUser().getState());
        params.put("order", orderId);
        params.put("captcha", captcha);
        new ApiRequest(ApiUrls.smsSubmitUrl, params).run(new AsyncOperation.Callback<JSONObject>() {
            @Override
            public void onResult(boolean succeed, int statusCode, String reason, JSONObject data) {
                captchaView.onSmsResult(succeed, data == null ? CODE_RETRY : statusCode, reason);
            }
        });
    }

    /** The checked captcha submitted the order (on process until paid), or the payment failed. */
    public void onResult(boolean isSuccessful, int code, String message) {
        String hint = getResString("m4399_rec_sms_hint_prefix") + channel.detail.hint;
        if (isSuccessful) {
            deliverResult(new PayResult(mId, PayResult.RESULT_CODE_ONPROCESS,
                    getResString("m4399_rec_result_order_on_process"), orderId, hint));
        } else {
            deliverResult(new PayResult(mId, code, message, orderId, hint));
        }
    }
}
