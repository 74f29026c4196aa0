/*
 * Holds the platform's endpoints as static strings, each being the base address plus a fixed path,
 * which the request code reads when it sends. The static initializer builds them for the normal
 * server as soon as the class loads. init(true) can later switch every field to the test base in
 * one pass.
 */
package cn.m4399.operate.data;

/**
 * Every address of the platform's API, built from one base address.
 * The base is the system property {@code m4399.api.base} (the test server's is
 * {@code m4399.api.test_base}, falling back to the same base); {@link #init(boolean)} rebuilds
 * every URL from it.
 */
public class ApiUrls {

    /**
     * Names of the system properties, read through System.getProperty, that can override the base
     * address.
     */
    public static final String BASE_PROPERTY = "m4399.api.base";
    public static final String TEST_BASE_PROPERTY = "m4399.api.test_base";
    /**
     * Used when the base property is not set.
     */
    private static final String DEFAULT_BASE = "http://localhost:8399/";

    /** Types posted to {@link #gameUrl} to ask for a page's link. */
    public static final String complaintListAction = "complaint_list";
    public static final String complaintAddAction = "complaint_add";

    /**
     * These fields are not final so that init can replace them; a value copied out before a later
     * init keeps the old address.
     */
    public static String baseInfoUrl;
    public static String channelConfigUrl;
    public static String loginUrl;
    public static String oauthCallbackUrl;
    public static String oauthRefreshUrl;
    public static String userInfoUrl;
    public static String setServerUrl;
    public static String bindPhoneUrl;
    public static String bindPhoneStateUrl;
    public static String collectUrl;
    public static String eventUrl;
    public static String gameUrl;
    public static String gameBoxUrl;
    public static String recommendIndexUrl;
    public static String messageUrl;
    public static String inquiryUrl;
    public static String vipSetStopPopUrl;
    public static String couponInfoUrl;
    public static String couponUseUrl;
    public static String couponUnlockUrl;
    public static String activationUrl;
    public static String activationInfoUrl;
    public static String vipPageUrl;
    public static String updateCheckUrl;
    public static String payOrderUrl;
    public static String payQueryUrl;
    public static String smsCaptchaUrl;
    public static String smsSubmitUrl;
    public static String orderListUrl;
    public static String perfectInfoUrl;

    static {
        // Runs once when the class loads, so every field holds a normal-server URL before any code
        // can read it.
        init(false);
    }

    /**
     * Rebuilds every URL from the base address.
     *
     * @param testServer true for the test server's base address
     */
    public static void init(boolean testServer) {
        // Order: the base property, or the default if it is unset; then, for the test server only,
        // the test property if it is set. An unset test property keeps the normal base.
        String base = System.getProperty(BASE_PROPERTY, DEFAULT_BASE);
        if (testServer) {
            base = System.getProperty(TEST_BASE_PROPERTY, base);
        }
        // A trailing slash is added when missing, so a base ending in "/api" yields
        // ".../api/sdk/base_info" rather than ".../apisdk/base_info".
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        // Every path is appended to the same base, so all addresses switch together when the base
        // changes.
        baseInfoUrl = base + "sdk/base_info";
        channelConfigUrl = base + "sdk/channel_config";
        loginUrl = base + "oauth/login";
        oauthCallbackUrl = base + "oauth/callback";
        oauthRefreshUrl = base + "oauth/refresh";
        userInfoUrl = base + "user/info";
        setServerUrl = base + "user/server";
        bindPhoneUrl = base + "user/bind_phone";
        bindPhoneStateUrl = base + "user/bind_phone_state";
        collectUrl = base + "stat/collect";
        eventUrl = base + "stat/event";
        gameUrl = base + "center/link";
        gameBoxUrl = base + "center/gamebox";
        recommendIndexUrl = base + "center/index";
        messageUrl = base + "center/message";
        inquiryUrl = base + "center/balance";
        vipSetStopPopUrl = base + "center/vip_stop_pop";
        couponInfoUrl = base + "coupon/list";
        couponUseUrl = base + "coupon/use";
        couponUnlockUrl = base + "coupon/unlock";
        activationUrl = base + "activation/activate";
        activationInfoUrl = base + "activation/code_page";
        vipPageUrl = base + "activation/vip_page";
        updateCheckUrl = base + "update/check";
        payOrderUrl = base + "pay/order";
        payQueryUrl = base + "pay/query";
        smsCaptchaUrl = base + "pay/sms_captcha";
        smsSubmitUrl = base + "pay/sms_submit";
        orderListUrl = base + "pay/orders";
        perfectInfoUrl = base + "user/perfect_info";
    }
}
