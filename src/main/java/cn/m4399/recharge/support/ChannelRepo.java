package cn.m4399.recharge.support;

/** Another name for {@link cn.m4399.recharge.config.ChannelRepo}. */
public class ChannelRepo extends cn.m4399.recharge.config.ChannelRepo {
}
