/*
 * Holds one coupon read from a server JSON object and works out its expiry from a timestamp in
 * seconds. fromJson fills each field from its key, or a default when the key is missing. It never
 * sets available: CouponHelper, in the same package, writes that field after its own checks.
 * getExpireText formats the expiry date and drops the current year from it.
 */
package cn.m4399.recharge.model;

import java.util.Calendar;

import org.json.JSONObject;

import cn.m4399.recharge.utils.common.DateUtils;
import cn.m4399.recharge.utils.common.ResUtils;

/**
 * Coupon's information
 */
public final class Coupon {
	private String gameKey;
	private String gameName;
	private String serial;
	private int mAmount = 0;
	private long tookTime;
	private long expiredTime;
	private int limit;
	private boolean locked;
	/**
	 * Not read from JSON and false by default. It is protected, so package code such as
	 * CouponHelper can set it directly.
	 */
	protected boolean available;

	/**
	 * A null object gives a coupon with null strings, limit 0 and locked false. That differs from
	 * the -1 and true defaults used when a key is merely missing.
	 */
	public static Coupon fromJson(JSONObject jsonObject) {
		Coupon item = new Coupon();
		if (jsonObject != null) {
			item.gameKey = jsonObject.optString("game_key", "");
			item.gameName = jsonObject.optString("game_name", "");
			item.serial = jsonObject.optString("coupon_id", "");
			item.mAmount = jsonObject.optInt("coupon_amount", 0);
			item.tookTime = jsonObject.optLong("coupon_took", 0);
			item.expiredTime = jsonObject.optLong("coupon_expired", 0);
			item.limit = jsonObject.optInt("coupon_limit", -1);
			// A missing lock flag counts as locked, so such a coupon never passes the availability
			// checks.
			item.locked = jsonObject.optBoolean("coupon_locked", true);
		}

		return item;
	}

	public String getGameKey() {
		return gameKey;
	}

	public String getGameName() {
		return gameName;
	}

	public String getSerial() {
		return serial;
	}

	public int getAmount() {
		return mAmount;
	}

	public String getExpireText() {
		// expiredTime is in seconds; the year is left out
		// when it is the current one.
		String expire = DateUtils.format(expiredTime * 1000,
				ResUtils.getString("m4399_ope_coupon_date_format"));
		String currentYear = Calendar.getInstance().get(Calendar.YEAR)
				+ ResUtils.getString("m4399_ope_coupon_date_year_split");
		// With current year Y and split text s, the text "Ys" is removed. String.replace removes
		// every occurrence of it, not only the leading one.
		if (expire.startsWith(currentYear)) {
			expire = expire.replace(currentYear, "");
		}

		return expire;
	}

	public boolean isExpired() {
		// Seconds are scaled to milliseconds before comparing; for example, 1700000000 becomes
		// 1700000000000. A missing expiry (0) always counts as expired.
		return System.currentTimeMillis() >= expiredTime * 1000;
	}

	public int getLimit() {
		return limit;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isAvailable() {
		return available;
	}

	@Override
	public String toString() {
		return "(" +
				"mGamekey='" + gameKey + '\'' +
				", mGameName='" + gameName + '\'' +
				", mSerial='" + serial + '\'' +
				", mAmount=" + mAmount +
				", mTook='" + tookTime + '\'' +
				", mExpired='" + expiredTime + '\'' +
				", mLimit=" + limit +
				", mLocked=" + locked +
				", mAvailable=" + available +
				')';
	}
}
