package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.model.HistoryOrder;
import cn.m4399.recharge.utils.common.DateUtils;
import cn.m4399.recharge.utils.common.ResUtils;

/**
 * One row of the order history: when, what, how much, the order id and its state.
 */
public class OrderRecordRow extends LinearLayout {

    public OrderRecordRow(Context context, HistoryOrder order) {
        super(context);
        LayoutInflater.from(context).inflate(ResUtils.getLayoutId("m4399_rec_item_order_record"), this, true);
        // toArray: uid, uname, gname, gunion, server, ctype, mark, money, subject, ptime, porder, state
        Object[] fields = order.toArray();
        setText("tv_record_time", DateUtils.format(Long.parseLong(order.getPayTime()), ResUtils.getString("m4399_rec_record_time_format")));
        setText("tv_record_subject", String.valueOf(fields[8]));
        setText("tv_record_money", fields[7] + ResUtils.getString("m4399_rec_unit_yuan"));
        setText("tv_record_order", order.getPorder());
        setText("tv_record_state", order.getState().getText());
    }

    private void setText(String name, String text) {
        ((TextView) findViewById(ResUtils.getId(name))).setText(text);
    }
}
