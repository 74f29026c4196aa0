package cn.m4399.recharge.model.listener;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

/** A pay page that moves to another page of the pay host. */
public interface FragmentNavigation {
    void forwardTo(BaseFragment fragment, int resultCode);

    void backTo(BaseFragment fragment, int resultCode);
}
