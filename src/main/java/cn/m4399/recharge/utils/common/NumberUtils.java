package cn.m4399.recharge.utils.common;

/** Number parsing; see {@link Strings#toInt(String, int)}. */
public class NumberUtils {

    public static int toInt(String s, int def) {
        return Strings.toInt(s, def);
    }
}
