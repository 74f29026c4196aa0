package cn.m4399.operate.model;

import org.json.JSONObject;

/**
 * The newest message of the info center as the unread check answers it (keys id, title, content,
 * url, time). The user center's index only shows the unread dot, so no screen reads it.
 */
public class MessageInfo {

    private final JSONObject json;

    public MessageInfo(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
