package cn.m4399.operate.data;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.m4399.common.Callback;
import cn.m4399.common.Result;
import cn.m4399.common.ResultCallback;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;
import cn.m4399.operate.model.AccountInfo;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.recharge.utils.common.ResUtils;
import cn.m4399.recharge.utils.common.ResourceFinder;
import cn.m4399.stub.PlatformServer;
import cn.m4399.testing.SdkTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The shared rules the jobs rest on: base info results, URLs, accounts, one thing by many names. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest extends SdkTestBase {

    private final Result[] answer = new Result[1];

    private void setConfig() {
        OperateCenter.getInstance().setConfig(new OperateCenterConfig.Builder(
                RuntimeEnvironment.getApplication()).setGameKey("40027").build());
    }

    private Result loadBaseInfo() {
        setConfig();
        OperateContext.get().setContext(game);
        OperateContext.get().initBaseInfo(game, new ResultCallback() {
            @Override
            public void onResult(Result result) {
                answer[0] = result;
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void baseInfoFillsGameAndChannel() {
        Result result = loadBaseInfo();

        assertTrue(result.toString(), result.isSuccess());
        assertEquals(100, result.getCode());
        assertEquals("40027", OperateContext.get().getGameInfo().getGameKey());
        assertEquals("40027", OperateContext.get().getChannelInfo().getGameKey());
        assertTrue(server.log.get(server.log.size() - 1).contains("game_key=40027"));
    }

    @Test
    public void refusedBaseInfoFailsAndKeepsNoGame() {
        server.route("/sdk/base_info", req -> PlatformServer.fail(201, "unknown game"));
        Result refused = loadBaseInfo();
        assertFalse(refused.isSuccess());
        assertEquals(201, refused.getCode());
        assertEquals("unknown game", refused.getMessage());
        assertNull(OperateContext.get().getGameInfo());
    }

    @Test
    public void urlsAreBuiltFromTheBaseSetting() {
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
            ApiUrls.init(false);
        }
    }

    @Test
    public void accountIsParsedInPlaceAndGivesTheGamesUser() throws Exception {
        JSONObject result = new JSONObject("{\"uid\":2001,\"suid\":\"s2001\",\"username\":\"tom\","
                + "\"nick\":\"Tom\",\"state\":\"st1\",\"access_token\":\"at1\",\"activated\":true,"
                + "\"bind_phone\":1,\"phone\":\"138\",\"id_checked\":true,\"vip_state\":2,"
                + "\"client_qq\":\"10001\",\"account_type\":\"qq\"}");
        AccountInfo held = OperateContext.get().getUserInfo();
        assertSame(held, held.parseAccount(result, null));
        assertEquals("qq", held.getAccountType());
        assertEquals("2001", held.getUid());
        assertEquals("10001", held.getClientQq());

        User user = held.getUserInfo();
        assertEquals("2001", user.getUid());
        assertEquals("tom", user.getName());
        assertTrue(user.isActivated() && user.isIdChecked());
        assertEquals(1, user.getPhoneBound());
        assertEquals(2, user.getVipState());
        OperateContext.get().getUpdateConfig().setUseSuid(true);
        assertEquals("s2001", user.getUid());

        AccountInfo cached = AccountInfo.fromJson(held.toJson());
        assertEquals(held.toJson().toString(), cached.toJson().toString());
        held.updateFrom(new JSONObject("{\"uid\":\"3\",\"username\":\"ann\"}"), "4399");
        assertEquals("ann", OperateContext.get().getAccount().getName());
        assertEquals("4399", held.getAccountType());
        held.clear();
        assertEquals("", OperateContext.get().getUser().getUid());
    }

    @Test
    public void severalNamesReachOneImplementation() {
        OperateContext context = OperateContext.get();
        assertSame(context, OperateContext.getInstance());
        assertSame(context, OperateContext.instance());
        assertSame(context, context.getConfig());
        assertSame(context.getUserInfo(), context.accountInfo());
        assertSame(context.getUserInfo(), context.getUserCenter());
        assertSame(context.pageEvents(), context.getUserCenterCallback());

        // Resource texts are found from the config alone, before init (static look-ups at
        // class load rely on it), under every name of the finder.
        setConfig();
        String killed = ResUtils.getString("m4399_ope_process_killed");
        assertFalse(killed.isEmpty());
        assertEquals(killed, cn.m4399.recharge.utils.helper.ResourceFinder.findString(
                "m4399_ope_process_killed"));
        assertEquals(0, ResourceFinder.getLayoutId("no_such_layout"));
        assertEquals(ResUtils.getString("m4399_ope_sdk_unknown_circumstance"),
                OperateCenter.getResultMsg(123456));

        context.setContext(game);
        String device = context.getDevice().toString();
        assertTrue(device.contains(context.getDeviceInfo().getId()));
        assertTrue(context.getDeviceParam("2001").contains("\"uid\":\"2001\""));

        final Result[] seen = new Result[1];
        ResultCallback callback = new Callback() {
            @Override
            public void onFinished(Result result) {
                seen[0] = result;
            }
        };
        Result r = new Result(101, true, "ok");
        callback.onResult(r);
        assertSame(r, seen[0]);
        assertEquals(7, cn.m4399.recharge.utils.helper.Strings.parseInt(" 7", 0));
        assertEquals(-1, cn.m4399.recharge.utils.text.Strings.toInt("x", -1));
    }

    @Test
    public void screensStartedWithoutConfigFinish() {
        assertTrue(ActivityChecker.shouldAbort(game));
        assertTrue(game.isFinishing());

        setConfig();
        assertFalse(ActivityChecker.isUnavailable(
                org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get()));
    }
}
