/*
 * Builds the settings screen and wires each row to one AccountCenterController made for this view.
 * That controller fetches links and opens the pages behind them. The change-password and
 * bind-phone rows first ask it for a link of their type, then open the page with the URL and
 * backup URL it returns. Perfect-info and logout go straight to the controller. The phone and
 * real-name rows are filled from OperateContext's account each time refreshUserInfo runs, and
 * refreshInfo reloads the account before doing so.
 */
package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.User;
import cn.m4399.operate.control.accountcenter.AccountCenterController;
import cn.m4399.operate.control.accountcenter.UserLoader;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.model.AccountInfo;
import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.recharge.utils.common.ResourceFinder;

/**
 * Personal settings, opened from the user center's avatar: rows to change the password, bind a
 * phone (showing the bound phone), perfect the account's information (showing whether the real
 * name is checked) and log out.
 */
public class PersonalSettingFragment extends Fragment {

    /** Link types asked from the platform for the two web pages of this screen. */
    private static final String LINK_CHANGE_PASSWORD = "change_pwd";
    private static final String LINK_BIND_PHONE = "bind_phone";

    /**
     * Kept so row() and both refresh methods can find views after onCreateView returns. It is null
     * until the view is made, so neither refresh may run before then.
     */
    private View rootView;
    private AccountCenterController router;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                ResourceFinder.getLayoutId("m4399_ope_fragment_personal_setting"), container, false);
        // Created anew each time the view is made; every row listener below shares this one
        // instance.
        router = new AccountCenterController(this);

        CommonNavView nav = (CommonNavView) rootView.findViewById(ResourceFinder.getId("setting_nav"));
        nav.setLeftText(ResourceFinder.getString("m4399_ope_usercenter_setting_title"));
        nav.setNavListener(new CommonNavView.NavListener() {
            @Override
            public void onLeftClick() {
                getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onRightClick() {
                // this page's bar has no right button
            }
        });

        row("setting_change_pwd").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is fetched when the row is pressed, not in advance. The page opens only
                // once onLinkReady delivers the URL and its backup.
                router.loadLinkUrl(LINK_CHANGE_PASSWORD, new AccountCenterController.LinkCallback() {
                    @Override
                    public void onLinkReady(String url, String backup) {
                        router.openChangePassword(url, backup);
                    }
                });
            }
        });
        row("setting_bind_phone").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                router.loadLinkUrl(LINK_BIND_PHONE, new AccountCenterController.LinkCallback() {
                    @Override
                    public void onLinkReady(String url, String backup) {
                        router.openBindPhone(url, backup);
                    }
                });
            }
        });
        row("setting_perfect_info").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                router.openPerfectInfo();
            }
        });
        row("setting_logout").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                router.showLogoutDialog();
            }
        });

        // Fills the phone and real-name rows from the account already held, without a network
        // request; refreshInfo is the one that reloads.
        refreshUserInfo();
        return rootView;
    }

    /**
     * Resolves the id name through ResourceFinder and looks the view up inside rootView.
     */
    private View row(String id) {
        return rootView.findViewById(ResourceFinder.getId(id));
    }

    /** Loads the account again from the platform, then shows it. */
    public void refreshInfo() {
        // On failure it refreshes too, so the rows then show whatever account OperateContext still
        // holds.
        new UserLoader().loadUser(getActivity(), true, new UserLoader.UserLoadCallback() {
            @Override
            public void onSuccess(User user) {
                refreshUserInfo();
            }

            @Override
            public void onFailure(int code, String state, String msg) {
                refreshUserInfo();
            }
        });
    }

    /** Shows the account as OperateContext holds it now. */
    public void refreshUserInfo() {
        AccountInfo account = OperateContext.getInstance().getAccount();
        // A phone counts as bound only when getPhoneBound() is above zero. For example, 1 shows
        // getPhone(), while 0 or a negative value shows the unbound text.
        text("setting_phone").setText(account.getPhoneBound() > 0
                ? account.getPhone()
                : ResourceFinder.getString("m4399_ope_usercenter_phone_unbound"));
        text("setting_id_state").setText(ResourceFinder.getString(account.isIdChecked()
                ? "m4399_ope_usercenter_id_checked" : "m4399_ope_usercenter_id_unchecked"));
    }

    /**
     * Casts the found view. Only pass ids of TextViews, such as setting_phone and
     * setting_id_state, or the cast throws ClassCastException.
     */
    private TextView text(String id) {
        return (TextView) row(id);
    }
}
