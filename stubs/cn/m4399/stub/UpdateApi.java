package cn.m4399.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Random;

/**
 * STAND-IN, not the real platform: the routes of the SDK's start and of game updates (see
 * PlatformServer). Base info and channel config are answered for the games registered in
 * {@code server.state} under "init.game.KEY" (game 40027 is registered at start); the update
 * answer compares the version the SDK sends with the server's current one.
 *
 * State keys (tests may change them): "init.game.KEY" (JSONObject, base info of a game:
 * {"game": {game_key, game_id, client_id, channel, forums_id, has_suid, name}, "channel":
 * {client_id, game_id, channel, channel_id, game_key, gamebox_oauth, suid_enabled}}),
 * "init.operate_config" (JSONObject), "init.update.version_code" (Integer, current version),
 * "init.update.min_version_code" (Integer, versions below it must update: "compel"),
 * "init.update.file" (byte[], the current package), "init.collected" (JSONArray of events).
 */
final class UpdateApi {

    static final String GAME_PREFIX = "init.game.";
    static final String OPERATE_CONFIG = "init.operate_config";
    static final String VERSION_CODE = "init.update.version_code";
    static final String MIN_VERSION_CODE = "init.update.min_version_code";
    static final String FILE = "init.update.file";
    static final String COLLECTED = "init.collected";

    private UpdateApi() {
    }

    static void install(final PlatformServer server) throws Exception {
        server.state.put(GAME_PREFIX + "40027", game("40027", "Stand-in Game"));
        server.state.put(OPERATE_CONFIG, new JSONObject()
                .put("auto_update", false)
                .put("use_suid", false)
                .put("data_collect", false));
        server.state.put(VERSION_CODE, 2);
        server.state.put(MIN_VERSION_CODE, 1);
        byte[] file = new byte[200 * 1024];
        new Random(2).nextBytes(file);
        server.state.put(FILE, file);
        server.state.put(COLLECTED, new JSONArray());

        server.route("/sdk/base_info", req -> {
            JSONObject game = (JSONObject) server.state.get(GAME_PREFIX + req.param("game_key"));
            return game == null ? PlatformServer.fail(401, "unknown game key") : PlatformServer.ok(game);
        });

        server.route("/sdk/channel_config", req -> {
            if (!server.state.containsKey(GAME_PREFIX + req.param("game_key"))) {
                return PlatformServer.fail(401, "unknown game key");
            }
            return PlatformServer.ok(new JSONObject()
                    .put("operate_config", server.state.get(OPERATE_CONFIG))
                    .put("pay_config", PayConfigData.payConfig()));
        });

        server.route("/stat/collect", req -> {
            if (!server.state.containsKey(GAME_PREFIX + req.param("game_key"))) {
                return PlatformServer.fail(401, "unknown game key");
            }
            JSONObject event = new JSONObject()
                    .put("event", req.param("event"))
                    .put("uid", req.param("uid"))
                    .put("duration", req.param("duration"));
            ((JSONArray) server.state.get(COLLECTED)).put(event);
            return PlatformServer.ok(event);
        });

        server.route("/update/check", req -> {
            if (!server.state.containsKey(GAME_PREFIX + req.param("game_key"))) {
                return PlatformServer.fail(401, "unknown game key");
            }
            int sent = Integer.parseInt(req.param("version_code"));
            int current = (Integer) server.state.get(VERSION_CODE);
            if (sent >= current) {
                return PlatformServer.ok(new JSONObject().put("update", false));
            }
            byte[] bytes = (byte[]) server.state.get(FILE);
            return PlatformServer.ok(new JSONObject()
                    .put("update", true)
                    .put("type", "apk")
                    .put("version_code", String.valueOf(current))
                    .put("version_name", "1.0." + current)
                    .put("message", "Version 1.0." + current)
                    .put("time", "2017-06-01")
                    .put("size", bytes.length)
                    .put("apk_size", bytes.length)
                    .put("compel", sent < (Integer) server.state.get(MIN_VERSION_CODE))
                    .put("url", server.baseUrl() + "update/file")
                    .put("md5", md5(bytes)));
        });

        server.route("/update/file", req -> (byte[]) server.state.get(FILE));
    }

    /** A game's base info: {"game": {..}, "channel": {..}} as the SDK reads it. */
    static JSONObject game(String key, String name) throws Exception {
        JSONObject game = new JSONObject()
                .put("game_key", key)
                .put("game_id", "1" + key)
                .put("client_id", "c" + key)
                .put("channel", "official")
                .put("forums_id", "2" + key)
                .put("has_suid", false)
                .put("name", name);
        JSONObject channel = new JSONObject()
                .put("client_id", "c" + key)
                .put("game_id", "1" + key)
                .put("channel", "official")
                .put("channel_id", "3" + key)
                .put("game_key", key)
                .put("gamebox_oauth", false)
                .put("suid_enabled", false);
        return new JSONObject().put("game", game).put("channel", channel);
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
