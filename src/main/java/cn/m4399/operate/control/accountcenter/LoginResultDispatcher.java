package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.data.PagerView;
import cn.m4399.operate.model.AccountInfo;
import cn.m4399.operate.ui.activity.CommonActivity;

/**
 * Hands a login's outcome to the game. On success the account becomes the logged-in one and is
 * saved in the account cache, and an account that is not activated yet gets the activation page
 * (which cannot be closed until it is activated).
 */
public class LoginResultDispatcher {

    public static void dispatch(boolean success, int code, AccountInfo account,
            Activity activity) {
        if (success) {
            AccountCenter.setLogin(true);
            AccountCenter.saveAccount(account);
            if (!account.isActivated()) {
                Intent intent = new Intent(activity, CommonActivity.class);
                intent.putExtra("fragment_type", PagerView.TYPE_ACTIVATION);
                intent.putExtra("is_ban_close", true);
                activity.startActivity(intent);
            }
        }
        OperateCenter.OnLoginFinishedListener listener = AccountCenter.getLoginListener();
        if (listener != null) {
            listener.onLoginFinished(success, code,
                    account == null ? null : account.getUserInfo());
        }
    }
}
