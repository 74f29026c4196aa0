package cn.m4399.recharge.ui.fragment.abs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.m4399.recharge.utils.common.ResUtils;

/**
 * A page of the pay host. {@link #onCreate} runs {@link #initVariables()}; subclasses inflate
 * their layout into {@link #layout} or {@link #rootView} (two names, kept on the same view) and
 * run {@link #initView()}; the page's back area is wired once the view exists. Resources are
 * looked up by name.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected View layout;
    private View syncedView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariables();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initNavigation();
    }

    protected abstract void initVariables();

    protected abstract void initView();

    /** The back area of the title bar ("ll_back") goes back in the host. */
    protected void initNavigation() {
        View back = findView("ll_back");
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    /** The page's view, whichever of the two names was assigned last; both then hold it. */
    protected View pageView() {
        if (layout != syncedView) {
            rootView = layout;
        } else if (rootView != syncedView) {
            layout = rootView;
        }
        syncedView = layout;
        return layout;
    }

    /** The view of the page with the id name, or null. */
    public View findView(String name) {
        View page = pageView();
        return page == null ? null : page.findViewById(viewId(name));
    }

    protected int viewId(String name) {
        return ResUtils.getId(name);
    }

    protected int layout(String name) {
        return ResUtils.getLayoutId(name);
    }

    protected int findLayoutId(String name) {
        return layout(name);
    }

    protected int stringId(String name) {
        return getResources().getIdentifier(name, "string", getActivity().getPackageName());
    }

    protected String resString(String name) {
        return ResUtils.getString(name);
    }

    protected String findString(String name) {
        return resString(name);
    }

    protected String findText(String name) {
        return resString(name);
    }
}
