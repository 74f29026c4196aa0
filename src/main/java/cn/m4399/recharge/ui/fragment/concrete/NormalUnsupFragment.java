/*
 * Runs the plain recharge page: the base fragment's setup, then the page_unsup_other layout
 * inflated and bound through refreshViews.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.ui.fragment.abs.TypeFragment;

/**
 * 普通充值方式
 */
public class NormalUnsupFragment extends TypeFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        layout = inflater.inflate(layout("m4399_rec_page_unsup_other"), container, false);
        refreshViews();
        return layout;
    }
}
