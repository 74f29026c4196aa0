package cn.m4399.recharge.control.pay.router;

import cn.m4399.recharge.model.ChannelInfo;
import cn.m4399.recharge.model.Session;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardMissFragment;
import cn.m4399.recharge.ui.fragment.concrete.MultiCardUnsupFragment;
import cn.m4399.recharge.ui.fragment.concrete.NormalSupFragment;
import cn.m4399.recharge.ui.fragment.concrete.NormalUnsupFragment;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardHitFragment;
import cn.m4399.recharge.ui.fragment.concrete.SingleCardMissFragment;
import cn.m4399.recharge.ui.fragment.concrete.SmsMissFragment;
import cn.m4399.recharge.utils.common.ResUtils;

/**
 * The route of the recharge in progress: the game's product, the order subject, and the pay page
 * each channel gets. {@link #current()} and {@link #getInstance()} give the one instance;
 * {@code cn.m4399.recharge.control.route.impl.PayRouter} is another name for this class.
 */
public class PayRouter {

    private static final PayRouter INSTANCE = new PayRouter();

    private String productName = "";

    public static PayRouter current() {
        return INSTANCE;
    }

    public static PayRouter getInstance() {
        return INSTANCE;
    }

    /** Starts the route of a new recharge for the game's product. */
    public void start(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    /** The order subject for the amount: the product name and the amount in yuan. */
    public String makeSubject(String money) {
        return String.format(ResUtils.getString("m4399_rec_subject_format"), productName, money);
    }

    /**
     * The pay page of the channel. Pages named "Unsup"/"Hit" take the order's amount as it is
     * (the game supports no excess); the others let the player choose an amount.
     */
    public TypeFragment pageFor(ChannelInfo channel) {
        boolean fixed = Session.getInstance().isMoneyFixed();
        if ("multi_card".equals(channel.type)) {
            return fixed ? new MultiCardUnsupFragment() : new MultiCardMissFragment();
        } else if ("single_card".equals(channel.type)) {
            return fixed ? new SingleCardHitFragment() : new SingleCardMissFragment();
        } else if ("sms".equals(channel.type)) {
            return fixed ? new NormalUnsupFragment() : new SmsMissFragment();
        }
        return fixed ? new NormalUnsupFragment() : new NormalSupFragment();
    }
}
