/*
 * Abstract base for the coupon screens. It inflates the shared coupon layout, looks up its views,
 * loads the loading animation and creates the router, and leaves data and listeners to abstract
 * hooks. refreshView and showNetworkFailure switch between the no-coupon panel and the scrolling
 * list, calling populateAdapter only when there are coupons. showHowToGet opens the repository's
 * coupon URL when a network is available. This class never assigns couponRepository, so a subclass
 * must set it before showHowToGet runs.
 */
package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.control.accountcenter.AccountCenterController;
import cn.m4399.operate.util.MessageUtils;
import cn.m4399.operate.ui.widget.ListView4ScrollView;
import cn.m4399.recharge.model.Coupon;
import cn.m4399.recharge.model.CouponHelper;
import cn.m4399.recharge.utils.common.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class CouponBaseFragment extends Fragment {

    /**
     * Shared with subclasses, which may replace the reference; refreshView reads whatever list it
     * holds at the time.
     */
    protected List<Coupon> coupons = new ArrayList<Coupon>();

    protected LinearLayout leftNavigation;
    protected ListView4ScrollView couponListView;

    protected LinearLayout noCouponLayout;
    protected LinearLayout moreLayout;
    protected LinearLayout noMoreLayout;
    protected RelativeLayout updateLayout;
    protected ImageView updateImage;
    protected Animation loadingAnim;
    /**
     * Set by subclasses when the user asks for a refresh, so they can confirm a successful load.
     */
    protected boolean manualRefresh;
    protected TextView noCouponText;

    protected NestedScrollView scrollView;

    protected AccountCenterController router;
    /**
     * Not assigned in this class; subclasses supply it, and showHowToGet reads its coupon URL.
     */
    protected CouponHelper couponRepository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(
                cn.m4399.recharge.utils.common.ResourceUtils.getLayoutId("m4399_ope_coupon_fragment"), container,
                false);

        leftNavigation = (LinearLayout) view
                .findViewById(cn.m4399.recharge.utils.common.ResourceUtils.getId("navigation_left"));

        couponListView = (ListView4ScrollView) view
                .findViewById(cn.m4399.recharge.utils.common.ResourceUtils.getId("coupon_lv"));
        noCouponLayout = (LinearLayout) view
                .findViewById(cn.m4399.recharge.utils.common.ResourceUtils.getId("coupon_no"));
        moreLayout = (LinearLayout) view
                .findViewById(cn.m4399.recharge.utils.common.ResourceUtils.getId("coupon_more"));
        noMoreLayout = (LinearLayout) view
                .findViewById(cn.m4399.recharge.utils.common.ResourceUtils.getId("coupon_no_more"));
        updateLayout = (RelativeLayout) view
                .findViewById(cn.m4399.recharge.utils.common.ResourceUtils.getId("coupon_update"));
        updateImage = (ImageView) view
                .findViewById(cn.m4399.recharge.utils.common.ResourceUtils.getId("coupon_update_img"));
        noCouponText = (TextView) view
                .findViewById(cn.m4399.recharge.utils.common.ResourceUtils.getId("coupon_no_tv"));
        scrollView = (NestedScrollView) view.findViewById(cn.m4399.recharge.utils.common.ResourceUtils.getId("coupon_scroll"));

        // Reset on every view creation, so a new view starts as not manually refreshed.
        manualRefresh = false;
        loadingAnim = AnimationUtils.loadAnimation(getContext(),
                cn.m4399.recharge.utils.common.ResourceUtils.getAnimId("m4399_rec_loading_anim"));
        // The router is bound to this fragment and opens the coupon page from showHowToGet.
        router = new AccountCenterController(this);

        return view;
    }

    protected void showHowToGet() {
        // Without a network, a message is shown and the page is not opened.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            router.openCoupons(couponRepository.getCouponUrl(),
                    cn.m4399.recharge.utils.common.ResourceUtils.getString("m4399_ope_coupon_how_to_get"));
        } else {
            MessageUtils.showMessage(getActivity(),
                    cn.m4399.recharge.utils.common.ResourceUtils.getString("m4399_ope_coupon_network_abnormal"));
        }
    }

    /**
     * Reuses the no-coupon panel with failure text and hides the list, so a failed load looks like
     * an empty list with a different message.
     */
    protected void showNetworkFailure() {
        noCouponLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        noCouponText.setText(cn.m4399.recharge.utils.common.ResourceUtils.getString(
                "m4399_ope_coupon_network_failure"));
    }

    protected void refreshView() {
        // With 0 coupons the panel shows the "no coupon" text and the list is hidden; with, say, 3
        // coupons the panel is hidden and the adapter is filled.
        if (coupons.size() == 0) {
            noCouponLayout.setVisibility(View.VISIBLE);
            noCouponText.setText(cn.m4399.recharge.utils.common.ResourceUtils.getString(
                    "m4399_ope_coupon_no"));
            scrollView.setVisibility(View.GONE);
        } else {
            noCouponLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            populateAdapter();
        }
    }

    /**
     * Hooks a subclass implements: initData creates the repository and adapter, and loadCoupons
     * fetches data and then calls refreshView, which calls populateAdapter.
     */
    protected abstract void initData();

    protected abstract void bindListeners();

    protected abstract void bindItemClickListener();

    protected abstract void loadCoupons();

    protected abstract void populateAdapter();

    protected abstract void back();

}
