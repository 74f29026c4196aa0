package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.recharge.config.ChannelRepo;
import cn.m4399.recharge.control.pay.router.PayRouter;
import cn.m4399.recharge.control.payimpl.factory.PayCreator;
import cn.m4399.recharge.model.Session;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;

/**
 * Confirm page of the multi-card pages: the chosen card (the channel id the host gives), the
 * amount and coupon passed as "money" and "coupon_index", and the card's serial and password.
 */
public class MultiCardCfmFragment extends TypeFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(findLayoutId("m4399_rec_page_confirm_multi_card"), container, false);
        initView();
        return rootView;
    }

    @Override
    protected void initVariables() {
        mId = getTypeId();
        channel = ChannelRepo.findById(mId);
        payImpl = PayCreator.create(getActivity(), mId);
        payRouter = PayRouter.getInstance();
        order = Session.getInstance().getOrder();
        channelName = channel.spec.unit;
        order.setMoney(getArguments().getString("money"));
        order.setCurrentAmount(order.getMoney());
        order.getCouponRepository().setUsingIndex(getArguments().getInt("coupon_index"));
    }

    @Override
    protected void initView() {
        TextView backText = (TextView) findView("back_text");
        backText.setText(findString("m4399_rec_previous_step"));
        super.initView();
        TextView card = (TextView) findView("tv_card_name");
        card.setText(channel.spec.name);
    }

    @Override
    protected void initTitle() {
        TextView title = (TextView) findView("sdk_title");
        title.setText(findText("m4399_rec_card_cfm_title"));
    }

    /** The card's serial and password go on the order, then the card is paid. */
    @Override
    protected void onPay() {
        order.setSerial(((EditText) findView("serial")).getText().toString());
        order.setPassword(((EditText) findView("passwd")).getText().toString());
        pay();
    }
}
