package cn.m4399.recharge.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.m4399.recharge.model.ChannelInfo;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.Strings;

/**
 * The pay channels of the game's pay_config, in config order. {@code get}, {@code find},
 * {@code findById} and {@code findByChannelId} are one lookup; {@code cn.m4399.recharge.core}
 * and {@code cn.m4399.recharge.support} hold other names for this class.
 */
public class ChannelRepo {

    private static final List<ChannelInfo> CHANNELS = new ArrayList<ChannelInfo>();

    /** Replaces the channels with those of the pay_config ({"channels": [...]}); null clears. */
    public static void load(JSONObject payConfig) {
        CHANNELS.clear();
        JSONArray array = payConfig == null ? null : payConfig.optJSONArray("channels");
        if (array == null) {
            Logger.w("No pay channels in the config");
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                CHANNELS.add(new ChannelInfo(o));
            }
        }
        Logger.d("Pay channels loaded: %s", CHANNELS);
    }

    /** The channel of the id, or null. */
    public static ChannelInfo get(int id) {
        for (ChannelInfo channel : CHANNELS) {
            if (channel.id == id) {
                return channel;
            }
        }
        return null;
    }

    public static ChannelInfo find(int id) {
        return get(id);
    }

    public static ChannelInfo findById(int id) {
        return get(id);
    }

    public static ChannelInfo findByChannelId(String id) {
        return get(Strings.toInt(id, -1));
    }

    /** Every channel, in config order. */
    public static List<ChannelInfo> all() {
        return new ArrayList<ChannelInfo>(CHANNELS);
    }
}
