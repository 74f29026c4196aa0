package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.m4399.recharge.model.Coupon;
import cn.m4399.recharge.utils.common.ResourceFinder;

import java.util.List;

/**
 * Rows of the coupon list and the coupon choice: amount, game, expiry, spending limit, and a tag
 * on the coupon in use. Unusable coupons, and every row of a disabled choice, are dimmed. In the
 * choice, a limit the entered money does not reach is shown in red.
 */
public class CouponAdapter extends RowAdapter<Coupon> {

    private final boolean disabled;
    /** Money entered on the pay screen; -1 on the plain coupon list. */
    private final int rawInputMoney;
    private String usingSerial;

    public CouponAdapter(Context context, List<Coupon> coupons) {
        this(context, coupons, false, -1);
    }

    public CouponAdapter(Context context, List<Coupon> coupons, boolean disabled,
                         int rawInputMoney) {
        super(context, "m4399_ope_item_coupon", coupons);
        this.disabled = disabled;
        this.rawInputMoney = rawInputMoney;
    }

    public void setCoupons(List<Coupon> coupons) {
        setItems(coupons);
    }

    public void setData(List<Coupon> coupons) {
        setItems(coupons);
    }

    public void setUsingSerial(String serial) {
        this.usingSerial = serial;
        notifyDataSetChanged();
    }

    @Override
    protected void bind(View row, Coupon coupon) {
        text(row, "coupon_item_amount").setText(String.valueOf(coupon.getAmount()));
        text(row, "coupon_item_game").setText(coupon.getGameName());
        text(row, "coupon_item_expire").setText(String.format(
                ResourceFinder.getString("m4399_ope_coupon_expire_format"), coupon.getExpireText()));

        TextView limit = text(row, "coupon_item_limit");
        if (coupon.getLimit() > 0) {
            limit.setText(String.format(ResourceFinder.getString("m4399_ope_coupon_limit_format"),
                    coupon.getLimit()));
        } else {
            limit.setText(ResourceFinder.getString("m4399_ope_coupon_no_limit"));
        }
        if (rawInputMoney >= 0 && rawInputMoney < coupon.getLimit()) {
            limit.setTextColor(Color.RED);
        } else {
            limit.setTextColor(text(row, "coupon_item_game").getTextColors());
        }

        boolean using = usingSerial != null && usingSerial.equals(coupon.getSerial());
        text(row, "coupon_item_state").setText(
                using ? ResourceFinder.getString("m4399_ope_coupon_state_using") : "");
        row.setAlpha(!disabled && (coupon.isAvailable() || using) ? 1f : 0.5f);
    }

    private static TextView text(View row, String id) {
        return (TextView) row.findViewById(ResourceFinder.getId(id));
    }
}
