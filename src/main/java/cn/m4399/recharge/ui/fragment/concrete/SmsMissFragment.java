/*
 * Shows the channel's preset amounts as a grid of buttons and makes the one the player taps the
 * order's money. Creating the view first lets the base page load the channel, then inflates this
 * layout and fills it through refreshViews, which also builds the grid.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import java.util.Arrays;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import cn.m4399.operate.ui.widget.RowAdapter;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.utils.text.Strings;

/**
 * Page of a channel with preset amounts only (SMS; single cards extend it) when the player may
 * choose the amount: the grid of the channel's amounts, those under the game's amount disabled.
 */
public class SmsMissFragment extends TypeFragment {
    protected GridView amountGrid;
    protected String[] amounts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loads the channel and its pay before anything reads channel; the view it returns is
        // dropped.
        super.onCreateView(inflater, container, savedInstanceState);
        layout = inflater.inflate(layout("m4399_rec_page_sup_sms_miss"), container, false);
        refreshViews();
        return layout;
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();
        // Must run before the adapter is made, since its constructor reads amounts; "10,20,50"
        // gives three cells.
        amounts = channel.spec.amounts.split(",");
        amountGrid = (GridView) findView("rmd_gridview");
        amountGrid.setAdapter(new AmountAdapter());
    }

    private class AmountAdapter extends RowAdapter<String> {
        AmountAdapter() {
            super(getActivity(), "m4399_rec_item_rmd", Arrays.asList(amounts));
        }

        @Override
        protected void bind(View cell, final String amount) {
            final Button item = (Button) cell.findViewById(viewId("rmd_item"));
            item.setText(amount + channelName);
            // With a game amount of 30, "20" is disabled and "50" enabled; an amount that does not
            // parse becomes -1.
            item.setEnabled(Strings.toInt(amount, -1) >= order.getRequiredAmount());
            item.setSelected(amount.equals(order.getMoney()));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < amountGrid.getChildCount(); i++) {
                        amountGrid.getChildAt(i).findViewById(viewId("rmd_item")).setSelected(false);
                    }
                    item.setSelected(true);
                    // A changed amount also clears the order id, so a new order is made.
                    selectMoney(amount);
                }
            });
        }
    }
}
