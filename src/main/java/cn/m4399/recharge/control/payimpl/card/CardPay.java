package cn.m4399.recharge.control.payimpl.card;

import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;

import cn.m4399.recharge.control.payimpl.BasePay;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.support.AsyncOperation;

/**
 * The pay of a prepaid card: the order carries the card's serial and password; the platform
 * checks the card after taking the order, so the order is then on process until it is paid.
 */
public class CardPay extends BasePay {

    public static class Factory implements BasePay.Factory {
        @Override
        public BasePay create(FragmentActivity activity, int paychannel) {
            return new CardPay(activity, paychannel);
        }
    }

    public CardPay(FragmentActivity activity, int paychannel) {
        super(activity, paychannel);
    }

    @Override
    public boolean startPay() {
        if (channel.isBlocked()) {
            showNotice(channel.detail.notice);
        } else if (isReady()) {
            createOrder(new AsyncOperation.Callback<JSONObject>() {
                @Override
                public void onResult(boolean succeed, int statusCode, String reason, JSONObject data) {
                    deliverResult(new PayResult(mId, PayResult.RESULT_CODE_ONPROCESS,
                            getResString("m4399_rec_result_order_on_process"), orderId, ""));
                }
            });
        }
        return true;
    }
}
