package cn.m4399.recharge.control.route.impl;

/** Another name for {@link cn.m4399.recharge.control.pay.router.PayRouter}. */
public class PayRouter extends cn.m4399.recharge.control.pay.router.PayRouter {
}
