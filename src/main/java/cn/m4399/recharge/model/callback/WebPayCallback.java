package cn.m4399.recharge.model.callback;

/**
 * What a web pay page reports to its pay.
 */
public interface WebPayCallback {
    /** The page handed the payment to another app with this URL. */
    void onProcessing(String url);

    /** The page finished the payment with a result code and message. */
    void onFinished(int code, String message);

    /** The user left the page before it finished. */
    void onLeave();
}
