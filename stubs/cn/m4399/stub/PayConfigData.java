package cn.m4399.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN data, not the real platform's: the pay_config the stand-in's /sdk/channel_config
 * serves. Each channel has an id, a name, a page type (normal, multi_card, card,
 * single_card, sms; the card ids are SupportedCards' 68, 69, 70), the pay implementation key,
 * the unit, the preset amounts and the amount range.
 */
public final class PayConfigData {

    private PayConfigData() {
    }

    public static JSONObject payConfig() {
        try {
            JSONArray channels = new JSONArray()
                    .put(channel(67, "微信支付", "normal", "wechat", "10,30,50,100,300,500", 1, 5000,
                            "需安装微信"))
                    .put(channel(66, "充值卡", "multi_card", "card", "10,20,30,50,100", 10, 500,
                            "神州行、联通、电信充值卡"))
                    .put(channel(68, "神州行卡", "card", "card", "10,20,30,50,100,300,500", 10, 500,
                            "请按卡面额选择金额"))
                    .put(channel(69, "联通卡", "card", "card", "20,30,50,100,300,500", 20, 500,
                            "请按卡面额选择金额"))
                    .put(channel(70, "电信卡", "card", "card", "50,100", 50, 100,
                            "请按卡面额选择金额"))
                    .put(channel(72, "骏网一卡通", "single_card", "card", "5,10,15,30,50,100", 5, 100,
                            "骏网一卡通"))
                    .put(channel(73, "联通沃支付", "sms", "sms_captcha", "2,5,10,20,30", 2, 30,
                            "联通手机短信验证支付")
                            .put("hint", "短信资费由运营商收取"));
            return new JSONObject().put("channels", channels);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject channel(int id, String name, String type, String pay, String amounts,
            int min, int max, String desc) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("type", type).put("pay", pay)
                .put("unit", "元").put("amounts", amounts).put("min", min).put("max", max)
                .put("desc", desc);
    }
}
