/*
 * Checks rules that the whole SDK shares, under Robolectric, using the OperateCenter singleton and
 * OperateContext set up by SdkTestBase. It checks that API addresses are rebuilt from system
 * properties when the server choice flips. It checks that the held AccountInfo is filled in place
 * and that its User follows the suid setting. It also checks that result messages resolve once a
 * config is set, and that a screen shown before any config finishes itself.
 */
package cn.m4399.operate.data;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;
import cn.m4399.operate.model.AccountInfo;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.recharge.utils.common.ResUtils;
import cn.m4399.testing.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Shared rules of the SDK: URLs, accounts, result messages, screens without config. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest extends SdkTestBase {

    /**
     * Installs a config that carries only a game key on the shared OperateCenter, which the
     * message and screen checks below need before they can pass.
     */
    private void setConfig() {
        OperateCenter.getInstance().setConfig(new OperateCenterConfig.Builder(
                RuntimeEnvironment.getApplication()).setGameKey("40027").build());
    }

    @Test
    public void urlsAreBuiltFromTheBaseSetting() {
        // Keeps the earlier base value so the finally block can put it back for the tests that run
        // later.
        String base = System.getProperty(ApiUrls.BASE_PROPERTY);
        try {
            System.setProperty(ApiUrls.BASE_PROPERTY, "http://10.1.2.3:81/api");
            System.setProperty(ApiUrls.TEST_BASE_PROPERTY, "http://10.9.9.9/");
            OperateCenter.getInstance().setTestServer(false);
            assertEquals("http://10.1.2.3:81/api/sdk/base_info", ApiUrls.baseInfoUrl);
            assertEquals("http://10.1.2.3:81/api/oauth/login", ApiUrls.loginUrl);
            OperateCenter.getInstance().setTestServer(true);
            assertEquals("http://10.9.9.9/pay/order", ApiUrls.payOrderUrl);
        } finally {
            System.setProperty(ApiUrls.BASE_PROPERTY, base);
            System.setProperty(ApiUrls.TEST_BASE_PROPERTY, base);
            // Rebuilds the addresses for the production setting once the properties are restored.
            ApiUrls.init(false);
        }
    }

    @Test
    public void accountIsParsedInPlaceAndFollowsTheSuidSetting() throws Exception {
        JSONObject result = new JSONObject("{\"uid\":2001,\"suid\":\"s2001\",\"username\":\"tom\","
                + "\"account_type\":\"qq\"}");
        AccountInfo held = OperateContext.get().getUserInfo();
        // parseAccount returns the same instance it was called on, so anyone holding the context's
        // AccountInfo sees the new fields without reassigning it.
        assertSame(held, held.parseAccount(result, null));
        assertEquals("qq", held.getAccountType());
        // updateFrom takes the account type from its second argument, overriding the JSON's
        // account_type of "qq".
        held.updateFrom(result, "4399");
        assertEquals("4399", held.getAccountType());

        User user = held.getUserInfo();
        assertEquals("2001", user.getUid());
        // The User obtained before the switch answers "s2001" afterwards, so getUid reads the suid
        // setting on each call.
        OperateContext.get().getUpdateConfig().setUseSuid(true);
        assertEquals("s2001", user.getUid());
        // clear empties the held account, so the context's user then reports an empty uid.
        held.clear();
        assertEquals("", OperateContext.get().getUser().getUid());
    }

    @Test
    public void resultMessagesNeedOnlyTheConfig() {
        setConfig();
        String unknown = ResUtils.getString("m4399_ope_sdk_unknown_circumstance");
        assertFalse(unknown.isEmpty());
        // A code with no message of its own falls back to the unknown-circumstance text, while
        // -153 maps to a different message.
        assertEquals(unknown, OperateCenter.getResultMsg(123456));
        assertNotEquals(unknown, OperateCenter.getResultMsg(-153));
    }

    @Test
    public void screensStartedWithoutConfigFinish() {
        // game is started before any config exists, so shouldAbort returns true and finishes that
        // activity.
        assertTrue(ActivityChecker.shouldAbort(game));
        assertTrue(game.isFinishing());

        setConfig();
        // Once a config exists, a freshly built activity is no longer reported unavailable.
        assertFalse(ActivityChecker.isUnavailable(
                org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get()));
    }
}
