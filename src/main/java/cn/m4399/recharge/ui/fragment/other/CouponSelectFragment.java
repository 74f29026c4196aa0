/*
 * Coupon picker for a recharge: it reads the channel, entered amount and current coupon from its
 * arguments, decides whether coupons may be chosen, then shows the session's cached coupon list or
 * loads one from the repository. The repository query is filtered by the entered amount and,
 * outside channel 67, by whether the channel supports the amount left after the coupon. The choice
 * goes back through the activity result: code 0 with using_coupon_state set to the list position,
 * or to -2 for no coupon, and code 1 with no extras for back or cancel.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.m4399.common.Callback;
import cn.m4399.common.Result;
import cn.m4399.operate.ui.fragment.CouponBaseFragment;
import cn.m4399.operate.ui.widget.CouponAdapter;
import cn.m4399.operate.util.ToastUtils;
import cn.m4399.recharge.core.ChannelRepo;
import cn.m4399.recharge.model.Session;
import cn.m4399.recharge.model.filter.CouponFilter;
import cn.m4399.recharge.utils.common.ResUtils;

public class CouponSelectFragment extends CouponBaseFragment {

    private LinearLayout noUseLayout;

    private CouponAdapter couponAdapter;
    private String currentChannelId;
    /**
     * Holds -1 until readArguments replaces it; Bundle.getInt yields 0 when the key is absent.
     */
    private int rawInputMoney = -1;
    private boolean couponDisabled;
    private String usingCouponId;
    private int usingCouponState;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        noUseLayout = (LinearLayout) view.findViewById(ResUtils.getId("coupon_no_use_la"));

        // Arguments must be read before initData, which uses the channel id, amount and in-use
        // coupon to set up the adapter.
        readArguments();
        initData();
        bindListeners();

        return view;
    }

    @Override
    protected void bindListeners() {
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the reload as user-triggered so a success toast is shown when it finishes.
                manualRefresh = true;
                loadCoupons();
            }
        });

        leftNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(1, new Intent());
                getActivity().finish();
            }
        });

        noUseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("using_coupon_state", -2);

                getActivity().setResult(0,
                        intent);
                getActivity().finish();
            }
        });

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHowToGet();
            }
        });

        noMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHowToGet();
            }
        });

        bindItemClickListener();
    }

    @Override
    protected void bindItemClickListener() {
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // Taps are ignored when coupons are disabled for this order or the tapped coupon
                // is unavailable; otherwise the position indexes into coupons.
                if (couponDisabled || !coupons.get(position).isAvailable()) {
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("using_coupon_state", position);

                getActivity().setResult(0, intent);
                getActivity().finish();
            }
        });
    }

    @Override
    protected void populateAdapter() {
        couponAdapter.setCoupons(coupons);
    }

    @Override
    protected void loadCoupons() {
        // The refresh icon spins until the query's callback clears it, on success or failure
        // alike.
        loadingAnim.setFillAfter(true);
        updateImage.startAnimation(loadingAnim);
        couponRepository.queryCoupons(new Callback() {
            @Override
            public void onFinished(Result result) {
                updateImage.clearAnimation();
                if (result.isSuccess()) {
                    // success
                    coupons = couponRepository.getCouponList();

                    // Only the first coupon whose serial matches the one in use is selected; with
                    // no match the repository's using index is left unchanged.
                    for (int i = 0; i < coupons.size(); i++) {
                        if (TextUtils.equals(usingCouponId, coupons.get(i).getSerial())) {
                            // Pre-select the coupon that is in use.
                            couponRepository.setUsingIndex(i);
                            break;
                        }
                    }

                    refreshView();
                    if (manualRefresh) {
                        ToastUtils.show(getActivity(),
                                ResUtils.getString("m4399_ope_coupon_upd_suc"));
                    }
                } else {
                    // failed to load coupon list
                    ToastUtils.show(getActivity(), result.getMessage());
                    showNetworkFailure();
                }
            }
        }, new CouponFilter() {
            @Override
            public boolean check(int limit, int amount) {
                // Channel "67" only requires the entered amount to reach the coupon's limit.
                // Other channels also require the channel to support the remainder: with 100
                // entered and a coupon amount of 10, 90 must be supported.
                if ("67".equals(currentChannelId)) {
                    return rawInputMoney >= limit;
                }

                int balance = rawInputMoney - amount;
                // Because && short-circuits, the channel lookup and supportsMoney run only when
                // the amount reaches the limit.
                return rawInputMoney >= limit && ChannelRepo
                        .findByChannelId(currentChannelId)
                        .supportsMoney(balance);
            }
        });
    }

    @Override
    protected void back() {
        getActivity().setResult(1, new Intent());
        getActivity().finish();
    }

    protected void readArguments() {
        currentChannelId = getArguments().getString(
                "current_channel_id");
        rawInputMoney = getArguments().getInt("raw_input_money");

        usingCouponId = getArguments().getString(
                "using_coupon_id");
        usingCouponState = getArguments().getInt(
                "using_coupon_state");
    }

    @Override
    protected void initData() {
        // Coupons are disabled when the channel is not 67 and the incoming state is -2 or -1; for
        // example, channel 67 with state -2 stays enabled, while any other channel with state -1
        // is disabled.
        if (!"67".equals(currentChannelId)
                && (usingCouponState == -2
                || usingCouponState == -1)) {
            couponDisabled = true;
        } else {
            couponDisabled = false;
        }
        couponAdapter = new CouponAdapter(getActivity(), coupons,
                couponDisabled, rawInputMoney);
        // The no-coupon option and the in-use marker appear only when a coupon is already in use.
        if (!TextUtils.isEmpty(usingCouponId)) {
            noUseLayout.setVisibility(View.VISIBLE);
            couponAdapter.setUsingSerial(usingCouponId);
        }
        couponListView.setAdapter(couponAdapter);
        // The repository must be set before loadCoupons, which queries it; a non-empty list is
        // shown without a query.
        couponRepository = Session.getInstance().getCouponRepository();
        if (coupons.size() > 0) {
            refreshView();
        } else {
            loadCoupons();
        }
    }
}
