/*
 * Builds the VIP page address from the platform base plus the game key and the current account's
 * login state, then opens it in the web activity with a localized title.
 */
package cn.m4399.operate.control.accountcenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.recharge.utils.common.ResourceFinder;

/**
 * Opens the platform's VIP page for the current account in {@link CustomWebActivity}.
 */
public class VipHelper {

    public static void openVipPage(Context context) {
        OperateContext operate = OperateContext.getInstance();
        // appendQueryParameter encodes each value, so a state holding characters such as & or =
        // stays one parameter.
        String url = Uri.parse(ApiUrls.vipPageUrl).buildUpon()
                .appendQueryParameter("gamekey", operate.getChannelInfo().getGameKey())
                .appendQueryParameter("state", operate.getUserInfo().getState())
                .build().toString();
        Intent intent = new Intent(context, CustomWebActivity.class);
        intent.putExtra("custom.web.title", ResourceFinder.getString("m4399_ope_vip_title"));
        intent.putExtra("custom.web.url", url);
        context.startActivity(intent);
    }
}
