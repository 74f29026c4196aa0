package cn.m4399.operate.model;

import org.json.JSONObject;

/** A message of the info center: keys id, title, content, url, time, unread (bool). */
public class MessageInfo {

    private final String id;
    private final String title;
    private final String content;
    private final String url;
    private final String time;
    private final boolean unread;

    public MessageInfo(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        content = json.optString("content");
        url = json.optString("url");
        time = json.optString("time");
        unread = json.optBoolean("unread");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getTime() {
        return time;
    }

    public boolean isUnread() {
        return unread;
    }
}
