package cn.m4399.operate.control.accountcenter;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.model.AccountInfo;
import cn.m4399.recharge.utils.common.NumberUtils;

/** Logs the current account out and tells the game. */
public class AccountNotifier {

    /**
     * Clears the current account and the login state, then calls the game's
     * {@code onUserAccountLogout(isSwitch, uid)}.
     *
     * @param isSwitch    the user is switching to another account
     * @param keepAccount keep the account in the account cache (else it is removed from it)
     */
    public static void notifyLogout(boolean isSwitch, boolean keepAccount) {
        AccountInfo account = OperateContext.get().getUserInfo();
        String uid = account.getUid();
        if (!keepAccount) {
            AccountCenter.removeAccount(account.getName());
        }
        AccountCenter.clearCurrent();
        account.clear();
        AccountCenter.setLogin(false);
        OperateCenter.OnInitGloabListener listener =
                OperateCenter.getInstance().getOnInitGloabListener();
        if (listener != null) {
            listener.onUserAccountLogout(isSwitch, NumberUtils.toInt(uid, 0));
        }
    }
}
