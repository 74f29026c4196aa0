package cn.m4399.operate.model;

import org.json.JSONObject;

/**
 * The game's channel from the platform's base info: keys client_id, game_id, channel,
 * channel_id, game_key, gamebox_oauth (bool: log in through the game box's OAuth),
 * suid_enabled (bool: send the suid when logging in).
 */
public class ChannelInfo {

    private final String clientId;
    private final String gameId;
    private final String channel;
    private final String channelId;
    private final String gameKey;
    private final boolean gameboxOauthEnabled;
    private final boolean suidEnabled;

    public ChannelInfo(JSONObject json) {
        clientId = json.optString("client_id");
        gameId = json.optString("game_id");
        channel = json.optString("channel");
        channelId = json.optString("channel_id");
        gameKey = json.optString("game_key");
        gameboxOauthEnabled = json.optBoolean("gamebox_oauth");
        suidEnabled = json.optBoolean("suid_enabled");
    }

    public String getClientId() {
        return clientId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getChannel() {
        return channel;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getGameKey() {
        return gameKey;
    }

    public boolean isGameboxOauthEnabled() {
        return gameboxOauthEnabled;
    }

    public boolean isSuidEnabled() {
        return suidEnabled;
    }
}
