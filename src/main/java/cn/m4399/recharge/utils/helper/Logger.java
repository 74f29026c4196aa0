package cn.m4399.recharge.utils.helper;

/** Another name for {@link cn.m4399.recharge.utils.common.Logger}. */
public class Logger extends cn.m4399.recharge.utils.common.Logger {
}
