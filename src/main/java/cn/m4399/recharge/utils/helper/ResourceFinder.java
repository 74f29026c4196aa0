package cn.m4399.recharge.utils.helper;

/** Another name for {@link cn.m4399.recharge.utils.common.ResourceFinder}. */
public class ResourceFinder extends cn.m4399.recharge.utils.common.ResourceFinder {
}
