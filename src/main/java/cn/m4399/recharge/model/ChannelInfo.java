package cn.m4399.recharge.model;

import org.json.JSONObject;

import cn.m4399.recharge.utils.common.Strings;

/**
 * One pay channel of the game's pay_config: its id, page type and pay implementation, its
 * {@link Spec} (name, unit, preset amounts, amount range) and its {@link Config} (description,
 * notice, warm tips; {@link #detail} is the same object as {@link #config}).
 */
public class ChannelInfo {

    /** What the channel sells: name, unit, preset amounts ("10,30,50") and the amount range. */
    public static class Spec {
        public final String name;
        public final String unit;
        public final String amounts;
        public final int min;
        public final int max;

        Spec(JSONObject o) {
            name = o.optString("name", "");
            unit = o.optString("unit", "");
            amounts = o.optString("amounts", "");
            min = o.optInt("min", 1);
            max = o.optInt("max", Integer.MAX_VALUE);
        }
    }

    /** Texts about the channel: description, maintenance notice, SMS warm tips. */
    public static class Config {
        public final String desc;
        public final String notice;
        public final String hint;

        Config(JSONObject o) {
            desc = o.optString("desc", "");
            notice = o.optString("notice", "");
            hint = o.optString("hint", "");
        }
    }

    public final int id;
    /** Page type: normal, multi_card, card, single_card or sms. */
    public final String type;
    /** Pay implementation key, see PayCreator. */
    public final String pay;
    public final Spec spec;
    public final Config config;
    public final Config detail;

    public ChannelInfo(JSONObject o) {
        id = o.optInt("id");
        type = o.optString("type", "");
        pay = o.optString("pay", "");
        spec = new Spec(o);
        config = new Config(o);
        detail = config;
    }

    /** A channel is blocked (under maintenance) while it has a notice. */
    public boolean isBlocked() {
        return !Strings.isEmpty(detail.notice);
    }

    /** Whether the channel takes the amount (text; not a number: no). */
    public boolean supports(String amount) {
        return supportsMoney(Strings.toInt(amount, -1));
    }

    public boolean accepts(String amount) {
        return supports(amount);
    }

    /** Whether the amount lies in the channel's range. */
    public boolean supportsMoney(int money) {
        return money >= spec.min && money <= spec.max;
    }

    public boolean acceptsMoney(int money) {
        return supportsMoney(money);
    }

    /** Whether the amount is one of the preset amounts. */
    public boolean isPreset(String amount) {
        return Strings.indexOf(amount, spec.amounts.split(",")) >= 0;
    }

    @Override
    public String toString() {
        return "ChannelInfo [id=" + id + ", type=" + type + ", pay=" + pay + ", name=" + spec.name
                + ", amounts=" + spec.amounts + ", range=" + spec.min + "-" + spec.max + "]";
    }
}
