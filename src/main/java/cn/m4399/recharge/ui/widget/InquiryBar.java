/*
 * Builds one horizontal row of three single-line text views and switches the middle one between
 * plain balance text and an underlined tap target. inquire shows the querying text, hides the
 * suffix, posts uid, username, channel id and device info to ApiUrls.inquiryUrl, and hands every
 * outcome to its listener. It writes no result into the row, so the querying text stays until
 * setYoubiBalance or setRefreshText is called. showBalanceText is the shared reset that strips the
 * underline and click handling, so an old refresh link stops firing once plain text returns.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.common.http.SdkHttpClient;
import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.OperateContext;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResourceFinder;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * One line showing the account's Youbi balance as "prefix balance suffix". {@link #inquire}
 * asks the platform for the balance; after a failure {@link #setRefreshText} turns the balance
 * into a link that asks again.
 */
public class InquiryBar extends LinearLayout {

    /**
     * isOperateOk is true only for code 100 with a result object; then youbiCount is that object's
     * balance, otherwise it is "" and msg is the server's message or the localized failure text.
     */
    public interface InquiryListener {
        void onInquired(boolean isOperateOk, String msg, String youbiCount);
    }

    public interface RefreshListener {
        void onRefresh();
    }

    private final TextView prefixView;
    private final TextView balanceView;
    private final TextView suffixView;

    public InquiryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The call order fixes the left-to-right order: prefix, balance, suffix.
        prefixView = addText(context);
        balanceView = addText(context);
        suffixView = addText(context);
    }

    private TextView addText(Context context) {
        TextView view = new TextView(context);
        view.setSingleLine();
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** Text size in sp for the whole line. */
    public void setTextSize(int size) {
        prefixView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        balanceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        suffixView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setInquiryPrefix(String prefix) {
        prefixView.setText(prefix);
    }

    public void setInquirySuffix(String suffix) {
        suffixView.setText(suffix);
    }

    public void setYoubiBalance(String balance) {
        showBalanceText(balance);
        // The suffix has to be shown again here because inquire and setRefreshText hide it.
        suffixView.setVisibility(VISIBLE);
    }

    /** Replaces the balance by an underlined refresh text that runs the listener once tapped. */
    public void setRefreshText(final RefreshListener listener) {
        balanceView.setText(ResourceFinder.getString("m4399_ope_usercenter_youbi_refresh"));
        balanceView.setPaintFlags(balanceView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        suffixView.setVisibility(GONE);
        balanceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must not be null; it is read only when the link is tapped, and
                // every tap calls it again.
                listener.onRefresh();
            }
        });
    }

    /** Asks the platform for the balance of the given account; the bar shows "querying" meanwhile. */
    public void inquire(String uid, String username, String channelId,
                        final InquiryListener listener) {
        // Going through showBalanceText also removes any refresh link, so a tap during the query
        // cannot start a second one.
        showBalanceText(ResourceFinder.getString("m4399_ope_usercenter_youbi_querying"));
        suffixView.setVisibility(GONE);

        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("username", username);
        params.put("channel_id", channelId);
        params.put("device", OperateContext.getInstance().getDeviceInfo().toString());
        // Each call makes a new client and nothing cancels an earlier request, so two quick calls
        // send two requests and both answers reach their own listeners.
        new SdkHttpClient().post(ApiUrls.inquiryUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.d("Youbi inquiry: %s", response);
                JSONObject result = response.optJSONObject("result");
                // optInt gives 0 for a missing code, so such an answer counts as failure. Example:
                // {"code":100,"result":{"balance":"25"}} gives onInquired(true, message, "25");
                // code 100 without a result object takes the else branch.
                if (response.optInt("code") == 100 && result != null) {
                    listener.onInquired(true, response.optString("message"),
                            result.optString("balance"));
                } else {
                    listener.onInquired(false, response.optString("message"), "");
                }
            }

            // Both failure overloads, for a JSON error body and for a non-JSON one, end in
            // failed().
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
                listener.onInquired(false,
                        ResourceFinder.getString("m4399_ope_usercenter_youbi_failed"), "");
            }
        });
    }

    private void showBalanceText(String text) {
        balanceView.setText(text);
        balanceView.setPaintFlags(balanceView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        // Android's setOnClickListener marks the view clickable even for a null listener, so
        // setClickable(false) has to come after it.
        balanceView.setOnClickListener(null);
        balanceView.setClickable(false);
    }
}
