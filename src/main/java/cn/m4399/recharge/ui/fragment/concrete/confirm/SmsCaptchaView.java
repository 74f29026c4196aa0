/*
 * Callbacks a screen implements to receive SMS captcha results and status messages.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

public interface SmsCaptchaView {
    public void onSmsResult(boolean isSuccessful, int code, String message);

    public void showResult(boolean isSuccessful, String message);
}
