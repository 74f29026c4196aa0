package cn.m4399.recharge.model.filter;

import cn.m4399.recharge.model.CouponHelper;

/**
 * Another name for {@link CouponHelper.CouponChecker}: decides whether a coupon (its spending
 * limit and its amount) can be used.
 */
public interface CouponFilter extends CouponHelper.CouponChecker {
}
