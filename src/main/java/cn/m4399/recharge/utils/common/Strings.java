package cn.m4399.recharge.utils.common;

/**
 * String helpers. {@code cn.m4399.recharge.utils.helper.Strings} and
 * {@code cn.m4399.recharge.utils.text.Strings} are other names for this class.
 */
public class Strings {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** The decimal number in s, or def when s is null or not a number. */
    public static int toInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int parseInt(String s, int def) {
        return toInt(s, def);
    }

    /** The index of the first element equal to s, or -1. */
    public static int indexOf(String s, String[] array) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == null ? s == null : array[i].equals(s)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
