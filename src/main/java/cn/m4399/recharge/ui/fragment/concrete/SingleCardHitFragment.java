package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.m4399.recharge.ui.fragment.abs.TypeFragment;

/**
 * 单卡充值界面，填写卡号与密码
 */
public class SingleCardHitFragment extends TypeFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        layout = inflater.inflate(layout("m4399_rec_page_unsup_single_card"), container, false);
        refreshViews();
        return layout;
    }

    @Override
    protected void pay() {
        // Serial and password are copied into the order before super.pay(). A field that is not
        // found leaves the earlier value on session.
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
