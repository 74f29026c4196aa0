package cn.m4399.recharge.control.payimpl.factory;

import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

import cn.m4399.recharge.config.ChannelRepo;
import cn.m4399.recharge.control.payimpl.BasePay;
import cn.m4399.recharge.control.payimpl.card.CardPay;
import cn.m4399.recharge.control.payimpl.sms.CaptchaPayImpl;
import cn.m4399.recharge.control.payimpl.webpay.WechatPay;
import cn.m4399.recharge.model.ChannelInfo;

/** Makes the pay of a channel from the channel's "pay" key in the pay_config. */
public final class PayCreator {

    private static final Map<String, BasePay.Factory> FACTORIES = new HashMap<String, BasePay.Factory>();

    static {
        FACTORIES.put("wechat", new WechatPay.Factory());
        FACTORIES.put("card", new CardPay.Factory());
        FACTORIES.put("sms_captcha", new CaptchaPayImpl.Factory());
    }

    private PayCreator() {
    }

    /** The pay of the channel, or null when the channel or its pay key is unknown. */
    public static BasePay create(FragmentActivity activity, int id) {
        ChannelInfo channel = ChannelRepo.get(id);
        BasePay.Factory factory = channel == null ? null : FACTORIES.get(channel.pay);
        return factory == null ? null : factory.create(activity, id);
    }
}
