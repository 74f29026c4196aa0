package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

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
        super.onCreateView(inflater, container, savedInstanceState);
        layout = inflater.inflate(layout("m4399_rec_page_sup_sms_miss"), container, false);
        refreshViews();
        return layout;
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();
        amounts = channel.spec.amounts.split(",");
        amountGrid = (GridView) findView("rmd_gridview");
        amountGrid.setAdapter(new AmountAdapter());
    }

    private class AmountAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return amounts.length;
        }

        @Override
        public Object getItem(int position) {
            return amounts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View cell = convertView;
            if (cell == null) {
                cell = LayoutInflater.from(getActivity()).inflate(layout("m4399_rec_item_rmd"), null);
            }
            final Button item = (Button) cell.findViewById(viewId("rmd_item"));
            item.setText(amounts[position] + channelName);
            item.setEnabled(Strings.toInt(amounts[position], -1) >= order.getRequiredAmount());
            item.setSelected(amounts[position].equals(order.getMoney()));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        parent.getChildAt(i).findViewById(viewId("rmd_item")).setSelected(false);
                    }
                    item.setSelected(true);
                    selectMoney(amounts[position]);
                }
            });
            return cell;
        }
    }
}
