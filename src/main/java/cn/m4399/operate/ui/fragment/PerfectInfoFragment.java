/*
 * Takes a real name and ID number and posts them, with the account's state and the device
 * description, to the platform's perfect-info address. The two input fields are found in
 * onCreateView and read only when the submit button is pressed, so submit always runs after the
 * view exists. On code 100 the account is loaded again before the page leaves. Leaving, whether
 * from the bar's left button or after the reload, pops the host activity's fragment back stack.
 */
package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.m4399.common.http.SdkHttpClient;
import cn.m4399.operate.User;
import cn.m4399.operate.control.accountcenter.UserLoader;
import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.operate.util.MessageUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.ResourceFinder;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Perfect the account's information: the real name and ID number are posted to the platform;
 * once accepted, the account is loaded again and the page closes.
 */
public class PerfectInfoFragment extends Fragment {

    /**
     * Kept as fields because submit reads their text after onCreateView has returned.
     */
    private EditText nameInput;
    private EditText idInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceFinder.getLayoutId("m4399_ope_fragment_perfect_info"),
                container, false);
        nameInput = (EditText) view.findViewById(ResourceFinder.getId("perfect_info_name"));
        idInput = (EditText) view.findViewById(ResourceFinder.getId("perfect_info_id"));

        CommonNavView nav = (CommonNavView) view.findViewById(ResourceFinder.getId("perfect_info_nav"));
        nav.setLeftText(ResourceFinder.getString("m4399_ope_perfect_info_title"));
        nav.setNavListener(new CommonNavView.NavListener() {
            @Override
            public void onLeftClick() {
                close();
            }

            @Override
            public void onRightClick() {
                // this page's bar has no right button
            }
        });
        view.findViewById(ResourceFinder.getId("perfect_info_submit"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit();
                    }
                });
        return view;
    }

    private void submit() {
        OperateContext context = OperateContext.getInstance();
        RequestParams params = new RequestParams();
        params.put("state", context.getUserInfo().getState());
        params.put("device", context.getDeviceInfo().toString());
        // Both inputs are trimmed before posting, so a name typed with spaces around it is sent
        // without them.
        params.put("realname", nameInput.getText().toString().trim());
        params.put("id_number", idInput.getText().toString().trim());
        new SdkHttpClient().post(ApiUrls.perfectInfoUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only code 100 counts as accepted. Any other code, or a missing one (optInt then
                // gives 0), shows the message text the platform sent back.
                if (response.optInt("code") == 100) {
                    reloadAccountAndClose();
                } else {
                    MessageUtils.showToast(getActivity(), response.optString("message"));
                }
            }

            // Both failure overloads end in the same generic toast, whether the error body was
            // parsed as JSON or arrived as plain text.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                failed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                failed();
            }

            private void failed() {
                MessageUtils.showToast(getActivity(),
                        ResourceFinder.getString("m4399_ope_perfect_info_submit_fail"));
            }
        });
    }

    /**
     * Loads the account again with the true flag passed through to UserLoader. The page closes
     * whether that load succeeds or fails, so it never stays open after the platform has accepted
     * the data.
     */
    private void reloadAccountAndClose() {
        new UserLoader().loadUser(getActivity(), true, new UserLoader.UserLoadCallback() {
            @Override
            public void onSuccess(User user) {
                close();
            }

            @Override
            public void onFailure(int code, String state, String msg) {
                close();
            }
        });
    }

    /**
     * Pops the top entry of the host's back stack, which leaves this page only when it was added
     * to the back stack.
     */
    private void close() {
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
