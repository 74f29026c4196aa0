/*
 * Holds a fixed code-to-text table, filled once in the static initializer when the class loads;
 * callers look a code up to get its Chinese text.
 */
package cn.m4399.operate.data;

import android.util.SparseArray;

/**
 * The texts of the result codes the SDK reports to the game (read by
 * {@code OperateCenter.getResultMsg}).
 */
public class ResultMessages {

    /**
     * Keyed by int code. SparseArray keeps its keys sorted, so the order of the puts here does not
     * matter, and a code never put returns null from get.
     */
    public static final SparseArray<String> messages = new SparseArray<String>();

    static {
        // init, login, account
        messages.put(-153, "SDK进程被杀，请重新初始化");
        messages.put(-4, "SDK进程被杀");
        messages.put(16, "登录成功");
        messages.put(17, "游戏盒授权登录失败");
        messages.put(18, "用户取消登录");
        messages.put(21, "SDK尚未初始化完成");
        // recharge
        messages.put(9000, "充值成功");
        messages.put(9001, "订单处理中");
        messages.put(9002, "订单已提交");
        messages.put(4000, "系统异常");
        messages.put(4001, "数据错误");
        messages.put(4002, "订单重复提交");
        messages.put(4009, "订单错误");
        messages.put(6001, "用户取消充值");
        messages.put(6002, "充值失败");
        messages.put(7001, "在线支付失败");
        messages.put(7002, "兑换游币失败");
        messages.put(7003, "未取得充值结果");
        messages.put(7004, "短信发送失败");
        messages.put(7020, "充值失败，原因未知");
        messages.put(3002, "网络不可用");
        messages.put(3003, "获取在线时间失败");
    }
}
