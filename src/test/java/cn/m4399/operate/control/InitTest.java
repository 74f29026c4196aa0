/*
 * Tests SDK init: channel config flags from the init answer are applied and session start and stop
 * events are reported, a cached login is restored by a second init, and a missing game base info
 * makes init fail without asking for channel config, after which login is refused with -153.
 */
package cn.m4399.operate.control;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.testing.SdkTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends SdkTestBase {

    @Test
    public void initAppliesChannelConfigAndReportsSession() throws Exception {
        ((JSONObject) server.state.get("init.operate_config")).put("use_suid", true)
                .put("data_collect", true);
        OperateCenter center = initSdk();
        assertEquals(true, initResult[0]);
        assertTrue(OperateContext.get().getUpdateConfig().useSuid());
        assertFalse(OperateContext.get().getUpdateConfig().isAutoUpdateAdapted());

        JSONArray events = (JSONArray) server.state.get("init.collected");
        // Events arrive asynchronously; destroy must add exactly one more, the stop event.
        waitFor(() -> events.length() == 1);
        assertEquals("start", events.getJSONObject(0).getString("event"));
        center.destroy();
        waitFor(() -> events.length() == 2);
        assertEquals("stop", events.getJSONObject(1).getString("event"));
    }

    @Test
    public void initRestoresCachedAccount() {
        initSdk();
        server.addAccount("alice", "pw");
        login("alice", "pw");
        // Clearing the in-memory user and resetting initResult means the second init's callback is
        // the one observed, and its user can only come from the cache.
        OperateContext.get().getUserInfo().clear();
        initResult[0] = null;
        initSdk();
        assertEquals("alice", ((User) initResult[1]).getName());
    }

    @Test
    public void baseInfoFailureReportsInitFailed() throws Exception {
        // Without this game entry the base-info request fails.
        server.state.remove("init.game.40027");
        OperateCenter center = OperateCenter.getInstance();
        center.setConfig(new OperateCenterConfig.Builder(game).setGameKey("40027").build());
        center.init(game, new OperateCenter.OnInitGloabListener() {
            public void onInitFinished(boolean success, User account) {
                initResult[0] = success;
            }

            public void onUserAccountLogout(boolean isSwitch, int uid) {
            }

            public void onSwitchUserAccountFinished(boolean success, User newUser) {
            }
        });
        waitFor(() -> initResult[0] != null);
        assertEquals(false, initResult[0]);
        // server.log holds request paths; none may start with the channel config path.
        assertFalse(server.log.stream().anyMatch(s -> s.startsWith("/sdk/channel_config")));
        int[] code = {0};
        center.login(game, (ok, c, user) -> code[0] = c);
        assertEquals(-153, code[0]);
    }
}
