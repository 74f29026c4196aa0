package cn.m4399.recharge.utils.helper;

/** Another name for {@link cn.m4399.recharge.utils.common.Strings}. */
public class Strings extends cn.m4399.recharge.utils.common.Strings {
}
