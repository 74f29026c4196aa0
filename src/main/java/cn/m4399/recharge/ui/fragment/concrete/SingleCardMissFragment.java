/*
 * Runs a card recharge page where the user types a card serial and password, built on
 * SmsMissFragment. onCreateView replaces the layout set by super.onCreateView with the single-card
 * page before calling refreshViews. On pay, the text of the serial and password fields is copied
 * into the order session, and then SmsMissFragment's own pay runs with those values in place.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * 单卡充值界面，填写卡号与密码
 */
public class SingleCardMissFragment extends SmsMissFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Assigned after super.onCreateView so this page, not the parent's, is the one
        // refreshViews binds and returns.
        layout = inflater.inflate(layout("m4399_rec_page_sup_single_card_miss"), container, false);
        refreshViews();
        return layout;
    }

    @Override
    protected void pay() {
        // Serial and password are stored on session before SmsMissFragment's pay runs. A field
        // that is not found is skipped.
        EditText editText = (EditText) findView("serial");
        if (editText != null) {
            session.setSerial(editText.getText().toString());
        }

        editText = (EditText) findView("passwd");
        if (editText != null) {
            session.setPassword(editText.getText().toString());
        }

        super.pay();
    }
}
