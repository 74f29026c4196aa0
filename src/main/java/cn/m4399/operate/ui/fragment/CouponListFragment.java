/*
 * Shows the user's coupon list. Once the base has built the views, initData creates the repository
 * and adapter and either renders coupons already held or queries for them. bindListeners wires
 * manual refresh, back, the how-to-get links and item taps. A successful query replaces the coupon
 * list and re-renders it; a failed one shows the message and the network-failure panel.
 */
package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.m4399.common.Result;
import cn.m4399.common.ResultListener;
import cn.m4399.operate.util.MessageUtils;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.ui.widget.CouponAdapter;
import cn.m4399.recharge.model.Coupon;
import cn.m4399.recharge.model.CouponHelper;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fragment is used to show the coupon list.
 *
 */
public class CouponListFragment extends CouponBaseFragment {

    /**
     * Created in initData around the same coupons list that item taps index into.
     */
    private CouponAdapter couponAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // initData sets couponRepository, which the refresh and how-to-get listeners use when
        // clicked.
        initData();
        bindListeners();

        return view;
    }

    @Override
    protected void bindListeners() {
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the load as user-triggered so a success message is shown. Nothing resets
                // the flag, so later loads in this view show the message too.
                manualRefresh = true;
                loadCoupons();
            }
        });

        leftNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // Both the "more" and the "no more" rows open the same how-to-get page.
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
        // The checks run in order and the first match returns. For example, an available coupon
        // from another game only shows the "normal" message.
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The position indexes coupons, which is the list populateAdapter hands to the
                // adapter.
                Coupon curCoupon = coupons.get(position);
                if (curCoupon.isAvailable()) {
                    MessageUtils.showMessage(getActivity(),
                            ResourceUtils.getString("m4399_ope_coupon_normal"));
                    return;
                }
                if (!curCoupon.getGameKey().equals(
                        OperateContext.instance().gameInfo().getGameKey())) {
                    MessageUtils.showMessage(getActivity(),
                            ResourceUtils.getString("m4399_ope_coupon_game_diff"));
                    return;
                }
                if (curCoupon.isExpired()) {
                    MessageUtils.showMessage(getActivity(),
                            ResourceUtils.getString("m4399_ope_coupon_overdue"));
                    return;
                }
                if (curCoupon.isLocked()) {
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The repository is created here, before any load or how-to-get click can use it.
        couponRepository = new CouponHelper();
        couponAdapter = new CouponAdapter(getActivity(), coupons);
        couponListView.setAdapter(couponAdapter);

        // Coupons already held by this fragment instance are shown without a new query; an empty
        // list triggers a load.
        if (coupons.size() > 0) {
            refreshView();
        } else {
            loadCoupons();
        }
    }

    @Override
    protected void populateAdapter() {
        // The adapter is given the current list, which loadCoupons may have replaced.
        couponAdapter.setData(coupons);
    }

    @Override
    protected void back() {
        // Back either closes the whole activity or returns to the previous fragment.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        List<Fragment> fragments = new ArrayList<Fragment>(fm.getFragments());
        // Drops the null slots so they are not counted as fragments, from a copy: the manager's
        // own list keeps them.
        fragments.removeAll(Collections.singleton(null));
        // For example, [CouponListFragment] alone finishes the activity, while [IndexFragment,
        // CouponListFragment] pops back to the index page.
        if (fragments.size() == 1) {
            getActivity().finish();
        } else {
            fm.popBackStack();
        }
    }

    @Override
    protected void loadCoupons() {
        // fillAfter keeps the spinner on its last frame until clearAnimation runs in the callback.
        loadingAnim.setFillAfter(true);
        updateImage.startAnimation(loadingAnim);
        couponRepository.queryCoupons(new ResultListener() {
            @Override
            public void onResult(Result result) {
                // The answer can come after the user has left the list; nothing is shown then.
                if (getActivity() == null) {
                    return;
                }
                // The spinner stops whether or not the query succeeded.
                updateImage.clearAnimation();
                if (result.isSuccess()) {
                    // The field now points at the repository's list; refreshView then passes it to
                    // the adapter through populateAdapter.
                    coupons = couponRepository.getCouponList();
                    refreshView();
                    if (manualRefresh) {
                        MessageUtils.showMessage(getActivity(),
                                ResourceUtils.getString("m4399_ope_coupon_upd_suc"));
                    }
                } else {
                    MessageUtils.showMessage(getActivity(), result.getMessage());
                    // A failed query hides the list and shows the failure text, even if coupons
                    // were shown before.
                    showNetworkFailure();
                }
            }
        }, new CouponHelper.CouponChecker() {
            @Override
            public boolean check(int gameId, int gameChannel) {
                // Every coupon passes this check, whatever its game id and channel.
                return true;
            }
        });
    }
}
