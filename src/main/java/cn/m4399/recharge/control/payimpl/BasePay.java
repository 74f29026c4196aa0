package cn.m4399.recharge.control.payimpl;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import cn.m4399.common.Result;
import cn.m4399.common.ResultCallback;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.model.AccountInfo;
import cn.m4399.operate.model.GameInfo;
import cn.m4399.recharge.config.ChannelRepo;
import cn.m4399.recharge.control.model.wechat.WechatPayModel;
import cn.m4399.recharge.control.request.CreateOrderRequest;
import cn.m4399.recharge.core.UserState;
import cn.m4399.recharge.core.record.OrderRecordManager;
import cn.m4399.recharge.model.ChannelInfo;
import cn.m4399.recharge.model.HistoryOrder;
import cn.m4399.recharge.model.OrderState;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.Session;
import cn.m4399.recharge.support.AsyncOperation;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResUtils;
import cn.m4399.recharge.utils.common.Strings;

/**
 * The payment of one channel ({@link #mId}, its {@link ChannelInfo} as {@link #channel}) for the
 * recharge in progress ({@link #orderInfo}). Subclasses create the order on the platform and
 * report the outcome with {@link #deliverResult}, which ends the pay host with it.
 */
public abstract class BasePay {

    /** Makes the pay of a channel (see PayCreator). */
    public interface Factory {
        BasePay create(FragmentActivity activity, int paychannel);
    }

    protected final FragmentActivity activity;
    protected final int mId;
    protected final ChannelInfo channel;
    protected final Session orderInfo;
    protected WechatPayModel model = new WechatPayModel();
    /** The platform's id of the order, once created. */
    protected String orderId = "";

    public BasePay(FragmentActivity activity, int paychannel) {
        this.activity = activity;
        this.mId = paychannel;
        this.channel = ChannelRepo.get(paychannel);
        this.orderInfo = Session.getInstance().getOrder();
    }

    /**
     * Starts paying the order with this channel.
     *
     * @return true when the pay took the request
     */
    public abstract boolean startPay();

    /** The channel's min; with excess, not below the game's amount either. */
    public int getMinAmount() {
        return orderInfo.isMoneyFixed() ? channel.spec.min
                : Math.max(channel.spec.min, orderInfo.getRequiredAmount());
    }

    public int getMaxAmount() {
        return channel.spec.max;
    }

    /** Whether an order can be made now: a network, and an amount in the channel's range. */
    public boolean isReady() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showError(getResString("m4399_rec_result_no_network"));
            return false;
        }
        int money = Strings.toInt(orderInfo.getMoney(), -1);
        if (!channel.supportsMoney(money) || money < getMinAmount()) {
            showError(String.format(getResString("m4399_rec_amount_error_formatter"),
                    getMinAmount(), getMaxAmount()));
            return false;
        }
        return true;
    }

    /** The parameters of a new order of the channel for the recharge. */
    protected RequestParams buildOrderParams(String channelId, Session order) {
        OperateContext context = OperateContext.getInstance();
        RequestParams params = new RequestParams();
        params.put("state", context.getUser().getState());
        params.put("device", context.getDevice().toString());
        params.put("game_key", context.getGame().getGameKey());
        params.put("pay_channel", channelId);
        params.put("money", order.getMoney());
        params.put("mark", order.getMark());
        params.put("subject", order.getSubject());
        params.put("coupon_id", order.getCoupon().getSerial());
        params.put("coupon_payoff", order.getCoupon().getAmount());
        params.put("serial", order.getSerial());
        params.put("password", order.getPassword());
        params.put("phone", UserState.getInstance().getTelNumber());
        return params;
    }

    /**
     * Creates the order of the recharge on the platform; once it exists, {@link #onOrderCreated}
     * runs and then the callback with the platform's data. A repeated mark ends the payment; other
     * refusals are shown.
     */
    protected void createOrder(final AsyncOperation.Callback<JSONObject> created) {
        RequestParams params = buildOrderParams(String.valueOf(mId), orderInfo);
        new AsyncOperation<JSONObject>(activity, new CreateOrderRequest(params),
                new AsyncOperation.Callback<JSONObject>() {
                    @Override
                    public void onResult(boolean succeed, int statusCode, String reason, JSONObject data) {
                        if (succeed) {
                            orderId = data.optString("order");
                            onOrderCreated();
                            created.onResult(true, statusCode, reason, data);
                        } else if (statusCode == PayResult.RESULT_CODE_REPEAT_MARK) {
                            deliverResult(PayResult.REPEAT_MARK);
                        } else {
                            showError(reason);
                        }
                    }
                }).start(getResString("m4399_rec_on_processing"));
    }

    /** The order exists: it is kept on the device and the coupon in use is locked for it. */
    protected void onOrderCreated() {
        AccountInfo account = OperateContext.getInstance().getUser();
        GameInfo game = OperateContext.getInstance().getGame();
        OrderRecordManager.getInstance().add(new HistoryOrder(account.getUid(), account.getName(),
                game.getName(), game.getGameKey(), "", String.valueOf(mId), orderInfo.getMark(),
                orderInfo.getMoney(), orderInfo.getSubject(), orderId, OrderState.UNPAID.getCode()));
        orderInfo.getCouponRepository().lockCoupon(orderInfo, new ResultCallback() {
            @Override
            public void onResult(Result result) {
                Logger.i("Coupon lock for order %s: %s", orderId, result);
                if (!result.isSuccess()) {
                    showError(result.getMessage());
                }
            }
        });
    }

    /**
     * Ends the payment with the result. A result still open (on process, submitted) is checked
     * with the platform first: a paid order ends as success.
     */
    public void deliverResult(final PayResult result) {
        if (Strings.isEmpty(orderId) || !result.isResultOk()
                || result.getCode() == PayResult.RESULT_CODE_SUCCESS) {
            finish(result);
            return;
        }
        model.queryOrder(orderId, new AsyncOperation.Callback<JSONObject>() {
            @Override
            public void onResult(boolean succeed, int statusCode, String reason, JSONObject data) {
                if (succeed) {
                    onOrderResult(orderId, data);
                    if (model.stateOf(data) == OrderState.SUCCESS) {
                        finish(new PayResult(mId, PayResult.RESULT_CODE_SUCCESS,
                                PayResult.getMessageByCode(PayResult.RESULT_CODE_SUCCESS),
                                orderId, result.getHint()));
                        return;
                    }
                }
                finish(result);
            }
        });
    }

    /** The platform's answer about the order: the record on the device takes its state. */
    protected void onOrderResult(String signdOrderId, JSONObject order) {
        OrderRecordManager.getInstance().setState(signdOrderId, model.stateOf(order).getCode());
    }

    private void finish(PayResult result) {
        Logger.i("Pay result: %s", result);
        // The coupon locked for the order is spent with a paid order, released with a failed one,
        // and stays locked while the order is on process.
        if (!Strings.isEmpty(orderId) && (!result.isResultOk()
                || result.getCode() == PayResult.RESULT_CODE_SUCCESS)) {
            orderInfo.getCouponRepository().unlockCoupon(orderInfo, result.getCode());
        }
        ((RechargeActivity) activity).finishWithResult(result);
    }

    /** Tells the player why the payment cannot go on; the pay page stays. */
    public void showError(String reason) {
        Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
    }

    /** Shows the channel's notice (a channel under maintenance). */
    public void showNotice(String notice) {
        new AlertDialog.Builder(activity)
                .setTitle(getResString("m4399_rec_notice_title"))
                .setMessage(notice)
                .setPositiveButton(getResString("m4399_rec_confirm"), null)
                .show();
    }

    protected String getResString(String name) {
        return ResUtils.getString(name);
    }
}
