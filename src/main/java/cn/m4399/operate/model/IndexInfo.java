package cn.m4399.operate.model;

import org.json.JSONObject;

/**
 * The links of the user center's index page, from the index answer's result object (beside its
 * vedio_list, recommend_list and recommend_reason): keys game_circle_url, strategy_url,
 * gift_url, website_url, more_videos_url, more_games_url. A missing key gives "".
 */
public class IndexInfo {

    private final String gameCircleUrl;
    private final String strategyUrl;
    private final String giftUrl;
    private final String websiteUrl;
    private final String moreVideosUrl;
    private final String moreGamesUrl;

    public IndexInfo(JSONObject data) {
        gameCircleUrl = data.optString("game_circle_url");
        strategyUrl = data.optString("strategy_url");
        giftUrl = data.optString("gift_url");
        websiteUrl = data.optString("website_url");
        moreVideosUrl = data.optString("more_videos_url");
        moreGamesUrl = data.optString("more_games_url");
    }

    public String getGameCircleUrl() {
        return gameCircleUrl;
    }

    public String getStrategyUrl() {
        return strategyUrl;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getMoreVideosUrl() {
        return moreVideosUrl;
    }

    public String getMoreGamesUrl() {
        return moreGamesUrl;
    }
}
