package cn.m4399.operate.control.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.control.accountcenter.AccountCenter;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.recharge.config.ChannelRepo;
import cn.m4399.recharge.control.pay.router.PayRouter;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.Session;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResUtils;

/**
 * The game's recharge: takes the pay channels of the channel config, starts the pay host for a
 * logged-in account and hands the final {@link PayResult} to the game's listener.
 */
public class PayManager {

    /** The game's listener of the recharge in progress. */
    private static OperateCenter.OnRechargeFinishedListener listener;

    private boolean supportExcess;

    public PayManager(Context context) {
        supportExcess = OperateCenter.getInstance().getConfig().isSupporExcess();
    }

    /** Takes the channels of the config's pay_config (null: none). */
    public void applyConfig(JSONObject payConfig) {
        ChannelRepo.load(payConfig);
    }

    /** Whether the player may pay more than the game's amount. */
    public void setSupportExcess(boolean supportExcess) {
        this.supportExcess = supportExcess;
    }

    /** The product description is not shown by the pay pages. */
    public void recharge(Context context, int amount, String productName, String productDesc,
            OperateCenter.OnRechargeFinishedListener finishedListener) {
        if (!AccountCenter.isLogin()) {
            finishedListener.onRechargeFinished(false, 6002, ResUtils.getString("m4399_rec_need_login"));
            return;
        }
        listener = finishedListener;
        String uid = OperateContext.get().getAccount().getUid();
        Session.getInstance().start(amount, !supportExcess, uid + System.currentTimeMillis());
        PayRouter.current().start(productName);
        Logger.i("Recharge: %s", Session.getInstance());

        Intent intent = new Intent(context, RechargeActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The pay host is done: the game hears the result once. */
    public static void onRechargeFinished(PayResult result) {
        OperateCenter.OnRechargeFinishedListener l = listener;
        listener = null;
        Logger.i("Recharge finished: %s", result);
        if (l != null) {
            l.onRechargeFinished(result.isResultOk(), result.getCode(), result.getMessage());
        }
    }
}
