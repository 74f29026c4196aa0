package cn.m4399.operate.utils;

/** Another name for {@link cn.m4399.operate.util.MessageUtils}. */
public class MessageUtils extends cn.m4399.operate.util.MessageUtils {
}
