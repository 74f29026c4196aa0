package cn.m4399.recharge.core;

/**
 * What the user typed during the current payment that later steps read: the phone number the
 * SMS captcha is sent to.
 */
public class UserState {

    private static final UserState INSTANCE = new UserState();

    private String telNumber = "";

    public static UserState getInstance() {
        return INSTANCE;
    }

    public String getTelNumber() {
        return telNumber;
    }

    public void setTelNumber(String telNumber) {
        this.telNumber = telNumber;
    }
}
