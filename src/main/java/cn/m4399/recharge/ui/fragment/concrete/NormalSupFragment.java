/*
 * Runs a recharge page with a grid of preset amounts plus a final editable cell for a custom
 * amount. Tapping a preset clears and unfocuses the input, highlights that preset and calls
 * selectMoney. Typing is checked after each change: a leading zero is dropped, input past five
 * characters is cut, the matching preset is highlighted, and the pay button is enabled only when
 * the amount is in range. The range is the required amount minus the coupon when the money is
 * fixed, else the pay handler's minimum and maximum.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.widget.TimedEnabledButton;
import cn.m4399.recharge.utils.text.Strings;

/**
 * 普通充值格式。
 */
public class NormalSupFragment extends TypeFragment {
    /**
     * Kept so a rebind can clear the old grid's children. highlightAmount also scans its visible
     * children.
     */
    protected GridView amountGrid;
    protected String[] amounts;
    /**
     * The custom-amount cell. refreshViews inflates a new one each time, and the adapter places it
     * in the last position.
     */
    protected LinearLayout inputView;
    protected EditText amountInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        layout = inflater.inflate(layout("m4399_rec_page_sup_normal"), container, false);
        refreshViews();
        return layout;
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();

        // The pay button whose availability the text watcher toggles.
        payButton = (TimedEnabledButton) findView("goto_pay");
        inputView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(layout("m4399_rec_item_rmd_editable"), null);
        amountInput = (EditText) inputView.findViewById(viewId("edt_input_money"));
        if (amountInput != null) {
            // The watcher and focus listener are attached to each newly inflated input cell.
            amountInput.addTextChangedListener(textWatcher);
            amountInput.setOnFocusChangeListener(focusListener);
        }

        bindAmountGrid();
    }

    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // The hint is cleared while the field is focused and restored when focus leaves.
                amountInput.setHint("");
            } else {
                amountInput.setHint(resString("m4399_rec_other_sum"));
            }
        }
    };

    private void bindAmountGrid() {
        // Presets come from the channel spec, split on commas each time the grid binds.
        amounts = channelInfo.spec.amounts.split(",");

        if (amountGrid != null) {
            amountGrid.removeAllViewsInLayout();
        }
        amountGrid = (GridView) findView("rmd_gridview");
        amountGrid.setAdapter(new AmountAdapter());
    }

    private class AmountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // 最后面多了一个 inputView
            return amounts.length + 1;
        }

        @Override
        public Object getItem(int position) {
            // The input cell has no preset value, so it returns null.
            return position < amounts.length ? amounts[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position has type 1, so a recycled preset cell is never handed to the
            // input slot, and the reverse.
            return position == amounts.length ? 1 : 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View rcv = convertView;
            int type = getItemViewType(position);
            if (rcv == null) {
                if (type == 1) {
                    // The one inflated inputView is used as-is rather than inflating a new input
                    // cell.
                    rcv = inputView;
                } else {
                    rcv = LayoutInflater.from(getActivity()).inflate(layout("m4399_rec_item_rmd"), null);
                }
            }
            if (type == 0) {
                final Button rmdItem = (Button) rcv.findViewById(viewId("rmd_item"));
                // Preset labels use the yuan string as their suffix.
                rmdItem.setText(amounts[position] + resString("m4399_rec_unit_yuan"));
                if (isAmountDisabled(amounts[position])) {
                    rmdItem.setEnabled(false);
                    rmdItem.setTextColor(0xffaaaaaa);
                }

                // 初次显示的默认选择
                if (session.getMoney().equals(amounts[position]) && !isCustomAmount()) {
                    rmdItem.setSelected(true);
                }
                rmdItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // clearSelection
                        int otherChildren = parent.getChildCount();
                        while (otherChildren > 0) {
                            Button btn = (Button) parent.getChildAt(otherChildren - 1).findViewById(viewId("rmd_item"));
                            if (btn != null) {
                                btn.setSelected(false);
                            }
                            --otherChildren;
                        }
                        rmdItem.setSelected(true);

                        // Clears the custom input before selecting this preset.
                        selectAmount(position);
                    }
                });
            }

            return rcv;
        }

        private boolean isAmountDisabled(String raw) {
            return Strings.toInt(raw, -1) < session.getRequiredAmount();
        }
    }

    /**
     * The watcher is detached while the text is cleared. Otherwise afterTextChanged would see an
     * empty string and disable the pay button.
     */
    public void selectAmount(int position) {
        amountInput.removeTextChangedListener(textWatcher);
        amountInput.setText("");
        amountInput.clearFocus();
        amountInput.addTextChangedListener(textWatcher);

        selectMoney(amounts[position]);
    }

    /**
     * Validates the custom amount after each edit and enables or disables the pay button.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // 自定义金额时需要判断输入金额的合法性，与默认金额也分别处理
        @Override
        public void afterTextChanged(Editable s) {
            String raw = amountInput.getText().toString();
            if (raw.length() == 0) {
                payButton.setAvailable(false);
            } else if (raw.startsWith("0")) {
                s.delete(0, 1);
                if ("0".equals(raw)) {
                    showRangeError();
                }
            } else if (s.length() > 5) {
                s.delete(s.length() - 1, s.length());
                Toast.makeText(getActivity(), getActivity().getApplicationContext().getString(
                        stringId("m4399_rec_amount_error_formatter"),
                        minAmount(), maxAmount()), Toast.LENGTH_SHORT).show();
            } else {
                // Highlights the preset whose value matches the typed text, if any, and clears
                // other highlights.
                highlightAmount(raw);

                int amount = Strings.toInt(raw, -1);
                if (amount >= minAmount() && amount <= maxAmount()) {
                    // selectMoney is skipped when the typed amount already equals the order's
                    // current amount.
                    if (!raw.equals(session.getCurrentAmount())) {
                        selectMoney(raw);
                    }
                    payButton.setAvailable(true);
                } else {
                    showRangeError();
                }
            }
        }

        private void showRangeError() {
            payButton.setAvailable(false);
            Toast.makeText(getActivity(), getActivity().getApplicationContext().getString(stringId("m4399_rec_amount_error_formatter"),
                    minAmount(), maxAmount()), Toast.LENGTH_SHORT).show();
        }

        private int minAmount() {
            // With fixed money, min and max are equal, so only one amount passes. For example,
            // required 100 with a 10 coupon accepts only 90.
            return session.isMoneyFixed() ? session.getRequiredAmount() - session.getCoupon().getAmount()
                    : payHandler.getMinAmount();
        }

        private int maxAmount() {
            return session.isMoneyFixed() ? session.getRequiredAmount() - session.getCoupon().getAmount()
                    : payHandler.getMaxAmount();
        }
    };

    /**
     * Only visible grid children are checked. The input cell has no rmd_item and is skipped. The
     * button text is compared after removing channelName.
     */
    private void highlightAmount(String raw) {
        // 根据充值金额修改选择项
        for (int i = 0; i < amountGrid.getChildCount(); i++) {
            Button btn = (Button) amountGrid.getChildAt(i).findViewById(viewId("rmd_item"));
            if (btn != null) {
                if (raw.equals(btn.getText().toString().replace(channelName, ""))) {
                    btn.setSelected(true);
                } else if (btn.isSelected()) {
                    btn.setSelected(false);
                }
            }
        }
    }
}
