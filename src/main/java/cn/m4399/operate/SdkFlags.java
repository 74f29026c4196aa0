/*
 * Exposes one static flag, parsed once from a literal and always true.
 */
package cn.m4399.operate;

public final class SdkFlags {
  public final static boolean enabled = Boolean.parseBoolean("true");
}
