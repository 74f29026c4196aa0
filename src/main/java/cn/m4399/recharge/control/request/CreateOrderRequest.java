package cn.m4399.recharge.control.request;

import com.loopj.android.http.RequestParams;

import cn.m4399.operate.data.ApiUrls;

/**
 * Creates an order on the platform: posts the order parameters to {@link ApiUrls#payOrderUrl}.
 * The data answered holds the order id ({@code order}) and, for web pays, the page ({@code url}).
 */
public class CreateOrderRequest extends ApiRequest {

    public CreateOrderRequest(RequestParams params) {
        super(ApiUrls.payOrderUrl, params);
    }
}
