package cn.m4399.recharge.ui.fragment.abs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.recharge.config.ChannelRepo;
import cn.m4399.recharge.control.pay.router.PayRouter;
import cn.m4399.recharge.control.payimpl.BasePay;
import cn.m4399.recharge.control.payimpl.factory.PayCreator;
import cn.m4399.recharge.model.ChannelInfo;
import cn.m4399.recharge.model.CouponHelper;
import cn.m4399.recharge.model.Session;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.widget.TimedEnabledButton;
import cn.m4399.recharge.utils.common.Strings;

/**
 * The pay page of one channel (id {@link #mId}, from the "type_id" argument the host sets): the
 * order summary with its coupon row, the channel's description and the pay button.
 * <p>
 * Pages name their parts in one of two sets, kept on the same objects: {@code session}/{@code
 * order} (the {@link Session}), {@code channelInfo}/{@code channel}, {@code payHandler}/{@code
 * payImpl}, {@code router}/{@code payRouter}, {@code host}/{@code navigator} (the
 * {@link RechargeActivity}), {@code layout}/{@code rootView}. Pages that load nothing themselves
 * get {@link #loadData()} when their view is made.
 */
public abstract class TypeFragment extends BaseFragment {

    /** Request code of the coupon choice (UserCenterActivity FRG_TYPE 1). */
    private static final int REQUEST_COUPON = 1;

    protected int mId;
    protected Session session = Session.getInstance();
    protected Session order = session;
    protected ChannelInfo channelInfo;
    protected ChannelInfo channel;
    protected BasePay payHandler;
    protected BasePay payImpl;
    protected PayRouter router = PayRouter.current();
    protected PayRouter payRouter = router;
    protected RechargeActivity host;
    protected RechargeActivity navigator;
    /** The channel's unit, shown after amounts. */
    protected String channelName = "";
    protected String channelDesc = "";
    protected String subject = "";
    protected TimedEnabledButton payButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (RechargeActivity) context;
        navigator = host;
    }

    @Override
    protected void initVariables() {
        mId = getTypeId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (channelInfo == null && channel == null) {
            loadData();
        }
        return view;
    }

    /** The channel id the host gave this page. */
    protected int getTypeId() {
        return getArguments().getInt(RechargeActivity.ARG_TYPE_ID);
    }

    /**
     * Points both names of the channel and of the pay at the one a page assigns (the card pages
     * assign {@code channelInfo}/{@code payHandler}, the confirm pages {@code channel}/{@code
     * payImpl}). Order, router and host have one object each, so their names never differ.
     */
    protected void syncFields() {
        if (channelInfo != null) {
            channel = channelInfo;
        } else {
            channelInfo = channel;
        }
        if (payHandler != null) {
            payImpl = payHandler;
        } else {
            payHandler = payImpl;
        }
    }

    /** Loads the channel of {@link #mId} and its pay implementation. */
    protected void loadData() {
        channelInfo = ChannelRepo.get(mId);
        payHandler = PayCreator.create(getActivity(), mId);
        channelName = channelInfo.spec.unit;
        setupOrder();
    }

    /** A fixed amount is the game's amount less the coupon in use. */
    protected void setupOrder() {
        syncFields();
        if (order.isMoneyFixed()) {
            String money = String.valueOf(order.getRequiredAmount() - order.getCoupon().getAmount());
            order.setCurrentAmount(money);
            order.setMoney(money);
        }
    }

    protected void refreshViews() {
        initTitle();
        initOrderView();
        initChannelView();
        initPayButton();
    }

    @Override
    protected void initView() {
        refreshViews();
    }

    protected void initTitle() {
        syncFields();
        setText("sdk_title", channel.spec.name);
    }

    /** Product, amount and the coupon row, which opens the coupon choice. */
    protected void initOrderView() {
        syncFields();
        setText("tv_order_subject", payRouter.getProductName());
        setText("tv_order_money", order.getMoney() + resString("m4399_rec_unit_yuan"));
        View couponRow = findView("ll_coupon");
        if (couponRow != null) {
            couponRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCoupons();
                }
            });
            CouponHelper repository = order.getCouponRepository();
            setText("tv_coupon", repository.hasUsableCoupon()
                    ? String.format(resString("m4399_rec_coupon_using"), order.getCoupon().getAmount())
                    : resString(repository.getUsingIndex() == -3
                    ? "m4399_rec_coupon_available" : "m4399_rec_coupon_choose"));
        }
    }

    protected void initChannelView() {
        syncFields();
        channelDesc = channel.config.desc;
        setText("tv_channel_desc", channelDesc);
    }

    protected void initPayButton() {
        payButton = (TimedEnabledButton) findView("goto_pay");
        if (payButton != null) {
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPay();
                }
            });
        }
    }

    /** The player chose the amount: it becomes the order's money. */
    protected void selectMoney(String amount) {
        syncFields();
        order.setCurrentAmount(amount);
        order.setMoney(amount);
        initOrderView();
    }

    /** Whether the order's amount is none of the channel's preset amounts. */
    protected boolean isCustomAmount() {
        syncFields();
        return !channel.isPreset(order.getCurrentAmount());
    }

    protected void onPay() {
        pay();
    }

    /** Names the order after its amount and starts the channel's payment. */
    protected void pay() {
        syncFields();
        subject = payRouter.makeSubject(order.getMoney());
        order.setSubject(subject);
        payImpl.startPay();
    }

    /** Opens the coupon choice for this channel and the order's amount before the coupon. */
    protected void openCoupons() {
        CouponHelper repository = order.getCouponRepository();
        Intent intent = new Intent(getActivity(), UserCenterActivity.class);
        intent.putExtra("FRG_TYPE", 1);
        intent.putExtra("current_channel_id", String.valueOf(mId));
        intent.putExtra("raw_input_money", Strings.toInt(order.getMoney(), 0) + order.getCoupon().getAmount());
        intent.putExtra("using_coupon_id",
                repository.hasUsableCoupon() ? order.getCoupon().getSerial() : null);
        intent.putExtra("using_coupon_state", repository.getUsingIndex());
        startActivityForResult(intent, REQUEST_COUPON);
    }

    /** The coupon choice answers 0 with "using_coupon_state" (a list index, or -2 for none). */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COUPON && resultCode == 0 && data != null
                && data.hasExtra("using_coupon_state")) {
            order.getCouponRepository().setUsingIndex(data.getIntExtra("using_coupon_state", -2));
            onCouponsChanged();
        }
    }

    /** The coupons or the one in use changed: the order and the page follow. */
    public void onCouponsChanged() {
        setupOrder();
        refreshViews();
    }

    private void setText(String name, CharSequence text) {
        TextView view = (TextView) findView(name);
        if (view != null) {
            view.setText(text);
        }
    }
}
