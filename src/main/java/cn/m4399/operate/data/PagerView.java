package cn.m4399.operate.data;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.m4399.operate.ui.fragment.ActivationFragment;

/**
 * The pages {@link cn.m4399.operate.ui.activity.CommonActivity} shows, by its "fragment_type"
 * extra. The activity's extras become the page's arguments.
 */
public class PagerView {

    /** The activation code page, for an account that is not activated yet. */
    public static final int TYPE_ACTIVATION = 1;

    public static Fragment createFragment(int type, Bundle bundle) {
        Fragment fragment;
        switch (type) {
            case TYPE_ACTIVATION:
                fragment = new ActivationFragment();
                break;
            default:
                throw new IllegalArgumentException("Unknown fragment type: " + type);
        }
        fragment.setArguments(bundle);
        return fragment;
    }
}
