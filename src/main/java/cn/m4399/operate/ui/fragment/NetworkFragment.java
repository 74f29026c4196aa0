package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.recharge.utils.common.ResourceFinder;

/**
 * The network error page. Arguments: "error_type" (1 no network, 2 the page took too long,
 * 3 the link could not be opened) and "nav_title". Retry puts the page that failed back in its
 * place in "framelayout", where it loads again.
 */
public class NetworkFragment extends Fragment {

    private static final String[] MESSAGES = {
            "m4399_ope_network_error_no_network",
            "m4399_ope_network_error_timeout",
            "m4399_ope_network_error_link"
    };

    private Fragment retryFragment;

    public void setRetryFragment(Fragment fragment) {
        this.retryFragment = fragment;
    }

    public void setWebFragment(CustomWebFragment fragment) {
        setRetryFragment(fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceFinder.getLayoutId("m4399_ope_fragment_network"),
                container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(ResourceFinder.getId("network_error_text")))
                .setText(ResourceFinder.getString(MESSAGES[args.getInt("error_type") - 1]));

        CommonNavView nav = (CommonNavView) view.findViewById(ResourceFinder.getId("network_nav"));
        nav.setLeftText(args.getString("nav_title"));
        nav.setNavListener(new CommonNavView.NavListener() {
            @Override
            public void onLeftClick() {
                getActivity().finish();
            }

            @Override
            public void onRightClick() {
                // this page's bar has no right button
            }
        });

        view.findViewById(ResourceFinder.getId("network_retry"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retry();
                    }
                });
        return view;
    }

    /** Puts the page that failed back in this page's place. */
    private void retry() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(ResourceFinder.getId("framelayout"), retryFragment)
                .commitAllowingStateLoss();
    }
}
