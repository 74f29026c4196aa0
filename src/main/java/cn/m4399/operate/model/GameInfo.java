package cn.m4399.operate.model;

import org.json.JSONObject;

/**
 * A game: the current game from the platform's base info (keys game_key, game_id, client_id,
 * channel, forums_id, has_suid (bool), name), or a recommended game of the user center's index
 * (keys name, url, icon).
 */
public class GameInfo {

    private final String gameKey;
    private final String gameId;
    private final String clientId;
    private final String channel;
    private final String forumsId;
    private final boolean hasSuid;
    private final String name;
    private final String url;
    private final String icon;

    public GameInfo(JSONObject json) {
        gameKey = json.optString("game_key");
        gameId = json.optString("game_id");
        clientId = json.optString("client_id");
        channel = json.optString("channel");
        forumsId = json.optString("forums_id");
        hasSuid = json.optBoolean("has_suid");
        name = json.optString("name");
        url = json.optString("url");
        icon = json.optString("icon");
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getGameId() {
        return gameId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getChannel() {
        return channel;
    }

    public String getForumsId() {
        return forumsId;
    }

    public boolean hasSuid() {
        return hasSuid;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }
}
