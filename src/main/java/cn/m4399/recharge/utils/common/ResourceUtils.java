package cn.m4399.recharge.utils.common;

/** Another name for {@link ResourceFinder}. */
public class ResourceUtils extends ResourceFinder {
}
