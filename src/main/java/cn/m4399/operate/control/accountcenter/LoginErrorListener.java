package cn.m4399.operate.control.accountcenter;

/** Told when the login page's callback brought no account. */
public interface LoginErrorListener {
    void onLoginFailed(String errorMessage);
}
