package cn.m4399.operate.control.accountcenter;

/** What {@link AccountJsHandler} finds in an account page: the session timed out, or an error. */
public interface AccountJsListener {
    void onTimeout(String message);

    void onError(String message);
}
