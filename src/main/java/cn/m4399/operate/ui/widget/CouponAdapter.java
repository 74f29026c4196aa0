package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.m4399.operate.data.OperateContext;
import cn.m4399.recharge.model.Coupon;
import cn.m4399.recharge.utils.common.ResourceFinder;

import java.util.List;

/**
 * Rows of the coupon list and the coupon choice: amount, game, expiry, spending limit and a tag
 * telling why a coupon cannot be used (or that it is the one in use). Unusable coupons, and every
 * row of a disabled choice, are dimmed. In the choice, a limit the entered money does not reach
 * is shown in red.
 */
public class CouponAdapter extends BaseAdapter {

    private static final int LIMIT_MISSED_COLOR = Color.RED;

    private final Context context;
    private List<Coupon> coupons;
    private final boolean disabled;
    /** Money entered on the pay screen; -1 on the plain coupon list. */
    private final int rawInputMoney;
    private String usingSerial;

    public CouponAdapter(Context context, List<Coupon> coupons) {
        this(context, coupons, false, -1);
    }

    public CouponAdapter(Context context, List<Coupon> coupons, boolean disabled,
                         int rawInputMoney) {
        this.context = context;
        this.coupons = coupons;
        this.disabled = disabled;
        this.rawInputMoney = rawInputMoney;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    public void setData(List<Coupon> coupons) {
        setCoupons(coupons);
    }

    public void setUsingSerial(String serial) {
        this.usingSerial = serial;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Coupon getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    ResourceFinder.getLayoutId("m4399_ope_item_coupon"), parent, false);
        }
        Coupon coupon = coupons.get(position);
        text(view, "coupon_item_amount").setText(String.valueOf(coupon.getAmount()));
        text(view, "coupon_item_game").setText(coupon.getGameName());
        text(view, "coupon_item_expire").setText(String.format(
                ResourceFinder.getString("m4399_ope_coupon_expire_format"), coupon.getExpireText()));

        TextView limit = text(view, "coupon_item_limit");
        if (coupon.getLimit() > 0) {
            limit.setText(String.format(ResourceFinder.getString("m4399_ope_coupon_limit_format"),
                    coupon.getLimit()));
        } else {
            limit.setText(ResourceFinder.getString("m4399_ope_coupon_no_limit"));
        }
        if (rawInputMoney >= 0 && rawInputMoney < coupon.getLimit()) {
            limit.setTextColor(LIMIT_MISSED_COLOR);
        } else {
            limit.setTextColor(text(view, "coupon_item_game").getTextColors());
        }

        text(view, "coupon_item_state").setText(stateText(coupon));
        view.setAlpha(!disabled && (coupon.isAvailable() || isUsing(coupon)) ? 1f : 0.5f);
        return view;
    }

    private boolean isUsing(Coupon coupon) {
        return usingSerial != null && usingSerial.equals(coupon.getSerial());
    }

    private String stateText(Coupon coupon) {
        if (isUsing(coupon)) {
            return ResourceFinder.getString("m4399_ope_coupon_state_using");
        }
        if (coupon.isAvailable()) {
            return "";
        }
        if (!coupon.getGameKey().equals(OperateContext.getInstance().getGameInfo().getGameKey())) {
            return ResourceFinder.getString("m4399_ope_coupon_state_other_game");
        }
        if (coupon.isExpired()) {
            return ResourceFinder.getString("m4399_ope_coupon_state_expired");
        }
        if (coupon.isLocked()) {
            return ResourceFinder.getString("m4399_ope_coupon_state_locked");
        }
        return ResourceFinder.getString("m4399_ope_coupon_state_unusable");
    }

    private static TextView text(View row, String id) {
        return (TextView) row.findViewById(ResourceFinder.getId(id));
    }
}
