package cn.m4399.operate.model;

import org.json.JSONObject;

/** A video of the user center's index (an item of vedio_list): keys name, url, pic. */
public class VideoInfo {

    private final String name;
    private final String url;
    private final String pic;

    public VideoInfo(JSONObject json) {
        name = json.optString("name");
        url = json.optString("url");
        pic = json.optString("pic");
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /** The URL of the video's picture. */
    public String getPic() {
        return pic;
    }
}
