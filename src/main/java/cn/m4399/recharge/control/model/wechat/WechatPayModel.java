package cn.m4399.recharge.control.model.wechat;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.recharge.control.request.ApiRequest;
import cn.m4399.recharge.model.OrderState;
import cn.m4399.recharge.support.AsyncOperation;

/**
 * What a pay knows of its order on the platform: the order's state, asked at
 * {@link ApiUrls#payQueryUrl}. Every pay asks for its order this way (see BasePay).
 */
public class WechatPayModel {

    /** Asks the platform for the order; the data answered holds its "state" code. */
    public void queryOrder(String orderId, AsyncOperation.Callback<JSONObject> callback) {
        RequestParams params = new RequestParams();
        params.put("state", OperateContext.getInstance().getUser().getState());
        params.put("order", orderId);
        new ApiRequest(ApiUrls.payQueryUrl, params).run(callback);
    }

    public OrderState stateOf(JSONObject order) {
        return OrderState.fromCode(order.optInt("state", OrderState.UNPAID.getCode()));
    }
}
