package cn.m4399.recharge.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.common.Result;
import cn.m4399.common.ResultCallback;
import cn.m4399.operate.control.pay.PayManager;
import cn.m4399.recharge.config.ChannelRepo;
import cn.m4399.recharge.config.ConfigPreferences;
import cn.m4399.recharge.config.SupportedCards;
import cn.m4399.recharge.control.pay.router.PayRouter;
import cn.m4399.recharge.model.ChannelInfo;
import cn.m4399.recharge.model.CouponHelper;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.Session;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.other.HistoryRecordFragment;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResUtils;
import cn.m4399.recharge.utils.common.Strings;

/**
 * The pay host: lists the channels of the pay_config (the card channels share the multi-card
 * entry), shows the chosen channel's page, moves between pages ({@link #navigate}) and, when it
 * finishes, hands its {@link PayResult} (cancelled when none was given) to the game.
 */
public class RechargeActivity extends FragmentActivity {

    /** Argument holding a page's channel id. */
    public static final String ARG_TYPE_ID = "type_id";

    private final List<ChannelInfo> listed = new ArrayList<ChannelInfo>();
    private ViewGroup channelList;
    private PayResult result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getLayoutId("m4399_rec_activity_recharge"));

        Session order = Session.getInstance();
        ((TextView) findViewById(ResUtils.getId("tv_recharge_subject"))).setText(String.format(
                ResUtils.getString("m4399_rec_recharge_title"),
                PayRouter.current().getProductName(), order.getRequiredAmount()));
        findViewById(ResUtils.getId("ll_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(PayResult.CANCELLED);
            }
        });
        findViewById(ResUtils.getId("tv_recharge_history")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigate(new HistoryRecordFragment(), 0);
            }
        });

        channelList = (ViewGroup) findViewById(ResUtils.getId("ll_channel_list"));
        for (ChannelInfo channel : ChannelRepo.all()) {
            if (!SupportedCards.CARD_IDS.contains(channel.id)) {
                addChannelRow(channel);
            }
        }
        queryCoupons();
        if (!listed.isEmpty()) {
            showChannel(listed.get(0).id);
        }
    }

    private void addChannelRow(final ChannelInfo channel) {
        TextView row = (TextView) LayoutInflater.from(this)
                .inflate(ResUtils.getLayoutId("m4399_rec_item_channel"), channelList, false);
        row.setText(channel.spec.name);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChannel(channel.id);
            }
        });
        channelList.addView(row);
        listed.add(channel);
    }

    /** Shows the page of a listed channel, dropping any pages above the current one. */
    public void showChannel(int id) {
        for (int i = 0; i < listed.size(); i++) {
            channelList.getChildAt(i).setSelected(listed.get(i).id == id);
        }
        TypeFragment page = PayRouter.current().pageFor(ChannelRepo.get(id));
        page.setArguments(new Bundle());
        page.getArguments().putInt(ARG_TYPE_ID, id);
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction()
                .replace(ResUtils.getId("fl_pay_container"), page).commit();
    }

    /** Moves to another page (a confirm page, the history) for the channel id; back returns. */
    public void navigate(BaseFragment fragment, int id) {
        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }
        fragment.getArguments().putInt(ARG_TYPE_ID, id);
        getSupportFragmentManager().beginTransaction()
                .replace(ResUtils.getId("fl_pay_container"), fragment)
                .addToBackStack(null).commit();
    }

    /** The player chose this card: the multi-card pages start with it next time. */
    public void rememberChannel(int id) {
        ConfigPreferences.saveChannel(id);
    }

    /** Ends the recharge with this result. */
    public void finishWithResult(PayResult payResult) {
        result = payResult;
        finish();
    }

    /** Finds the account's coupons; those the order's amount reaches are usable. */
    private void queryCoupons() {
        final Session order = Session.getInstance();
        order.getCouponRepository().queryCoupons(new ResultCallback() {
            @Override
            public void onResult(Result r) {
                Logger.d("Coupons for the recharge: %s", r);
                Fragment page = getSupportFragmentManager()
                        .findFragmentById(ResUtils.getId("fl_pay_container"));
                if (page instanceof TypeFragment && page.getView() != null) {
                    ((TypeFragment) page).onCouponsChanged();
                }
            }
        }, new CouponHelper.CouponChecker() {
            @Override
            public boolean check(int limit, int amount) {
                return Strings.toInt(order.getMoney(), 0) >= limit;
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finishWithResult(PayResult.CANCELLED);
        }
    }

    /** Every way out ends here: the game hears the result, cancelled when none was given. */
    @Override
    public void finish() {
        super.finish();
        PayManager.onRechargeFinished(result != null ? result : PayResult.CANCELLED);
    }
}
