/*
 * Keeps the user's coupon list and a selection index, and calls three server endpoints.
 * queryCoupons fetches coupons and marks which are usable; lockCoupon asks the server to deduct
 * the order's coupon; unlockCoupon reports the order state back for it. usingIndex is shared
 * state: 0 or more selects a list entry, -1 means nothing chosen, and -3 is written when some
 * coupon is usable. findBestCoupon and refreshAvailability return early for -1 and -2. lockCoupon
 * and unlockCoupon act only when hasUsableCoupon is true, yet they read the coupon from the
 * Session rather than from the list. copy and clone share the list with the new helper.
 */
package cn.m4399.recharge.model;

import cn.m4399.common.Result;
import cn.m4399.common.ResultCallback;
import cn.m4399.common.http.AsyncClient;
import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.recharge.support.ChannelRepo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.SdkSecurity;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CouponHelper {

	private String couponUrl = "";
	/**
	 * Positions 0 and up index couponList. The negative values are markers: -1 and -2 skip coupon
	 * selection, and -3 means some coupon is usable but none is chosen yet.
	 */
	private int usingIndex = -1;
	private ArrayList<Coupon> couponList = new ArrayList<>();

	/**
	 * Supplied by the caller of queryCoupons to judge a coupon's limit against its amount during
	 * marking.
	 */
	public interface CouponChecker {
		boolean check(int limit, int amount);
	}

	/**
	 * Resets state at once, before the request goes out, so the list is empty while the request is
	 * in flight. The callback receives 100 when coupons were listed, 101 when there are none, and
	 * 90 on any failure.
	 */
	public void queryCoupons(final ResultCallback callback,
			final CouponChecker checker) {
		// Only a real selection is reset. A -2 or -3 left by an earlier call survives into the new
		// query.
		if (usingIndex > -1) {
			usingIndex = -1;
		}

		couponList.clear();

		AsyncClient client = new AsyncClient();
		RequestParams params = new RequestParams();
		params.put("device", OperateContext.getInstance().getDevice());
		params.put("state", OperateContext.getInstance().getUser().getState());
		Logger.log("Query coupon: [%s, %s]",
				ApiUrls.couponInfoUrl, params.toString());
		client.post(ApiUrls.couponInfoUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Logger.log("Request to query coupon, onSuccess: [ statusCode="
						+ statusCode + ", response=" + response + "]");
				// A null body or a missing or null result key is reported as failure code 90 with
				// the local query-exception text.
				if (null == response || response.isNull("result")) {
					callback.onResult(new Result(90, false,
							ResUtils.getString("m4399_rec_coupon_query_exception")));
					return;
				}

				couponUrl = response.optJSONObject("result").optString("coupon_url", "");
				// A missing code is read as 101, so it is reported as no coupons rather than as an
				// error.
				int code = response.optInt("code", 101);
				String message = response.optString("message", "");
				Result hasCoupon;
				if (code == 100) {
					JSONArray array = response.optJSONObject("result").optJSONArray("coupon_list");
					// This answer's list replaces what an earlier, overlapping answer added.
					couponList.clear();
					for (int i = 0; i < array.length(); i++) {
						Coupon item = Coupon.fromJson(array.optJSONObject(i));
						// Check the necessary conditions.
						item.available = OperateContext.getInstance().getGame()
								.getGameKey().equals(item.getGameKey())
								&& checker.check(item.getLimit(), item.getAmount())
								&& !item.isLocked()
								&& !item.isExpired();
						// Writes -3 rather than an index: this marks that at least one usable
						// coupon exists without choosing one.
						if (item.isAvailable()) {
							// Have coupon usable
							usingIndex = -3;
						}
						couponList.add(item);
					}
					// Found coupon.
					hasCoupon = new Result(100, true, message);
				} else if (code == 101) {
					// Have NO coupon.
					hasCoupon = new Result(101, true, message);
				} else {
					// Any code other than 100 or 101 is a failure (90) carrying the server's own
					// message.
					hasCoupon = new Result(90,
							false, message);
				}

				callback.onResult(hasCoupon);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
				super.onFailure(statusCode, headers, throwable, error);
				Logger.log("Request to query coupon, onFailure: [ statusCode="
						+ statusCode + ", errorResponse=" + error + "]");
				// Both failure overloads give the same code 90 result, whether the error body
				// parsed as JSON or not.
				callback.onResult(new Result(90, false,
						ResUtils.getString("m4399_rec_coupon_query_exception")));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Logger.log("Request to query coupon, onFailure: [ statusCode="
						+ statusCode + ", responseString=" + responseString + "]");
				callback.onResult(new Result(90, false,
						ResUtils.getString("m4399_rec_coupon_query_exception")));
			}
		});
	}

	/**
	 * Send a request to deduct the coupon.
	 *
	 * @param order payment information
	 * @param callback payment callback
	 */
	public void lockCoupon(final Session order,
			final ResultCallback callback) {
		// With no usable selection, no request is sent and the callback gets an immediate success
		// with code 101, so the payment goes on without a coupon.
		if (!hasUsableCoupon()) {
			callback.onResult(new Result(101, true, ""));
		} else {
			AsyncClient client = new AsyncClient();
			RequestParams params = new RequestParams();
			final String state = OperateContext.getInstance().getUser().getState();
			String gameKey = OperateContext.getInstance().getGame().getGameKey();
			final Coupon coupon = order.getCoupon();
			params.put("state", state);
			params.put("device", OperateContext.getInstance().getDevice());
			params.put("game_key", gameKey);
			params.put("pay_mark", order.getMark());
			params.put("pay_money", order.getMoney());
			params.put("coupon_id", coupon.getSerial());
			params.put("coupon_payoff", coupon.getAmount());
			// The sign is the MD5 of the values joined with no separators, in this fixed order.
			// For example, state "s1", mark "m", money "10", serial "c9" and amount 5 give
			// "s1m10c95".
			String sign = SdkSecurity.getMd5Sum(
					String.format("%s%s%s%s%d",
							state,
							order.getMark(),
							order.getMoney(),
							coupon.getSerial(),
							coupon.getAmount()));
			params.put("sign", sign);

			Logger.log("Try to lock and use coupon: [%s, %s]",
					ApiUrls.couponUseUrl, params.toString());

			client.post(ApiUrls.couponUseUrl, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Logger.log("Request to lock coupon, onSuccess: [ statusCode="
							+ statusCode + ", response=" + response + "]");

					Result result = null;
					String message = null != response ? response.optString("message", "") : "";
					if (null != response) {
						// Only code 100 is success. A missing code becomes 21, and any other code
						// is passed through with success set to false.
						int code = response.optInt("code", 21);
						result = code == 100 ? new Result(100, true, message)
								: new Result(code, false, message);
					} else {
						result = new Result(21, false,
								ResUtils.getString("m4399_rec_coupon_consume_exception"));
					}

					callback.onResult(result);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
					super.onFailure(statusCode, headers, throwable, error);
					Logger.log("Request to lock coupon, onFailure: [ statusCode="
							+ statusCode + ", errorResponse=" + error + "]");
					// Every transport or parse failure of the lock request is reported as code 21.
					callback.onResult(new Result(21, false,
							ResUtils.getString("m4399_rec_coupon_consume_exception")));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					Logger.log("Request to lock coupon, onFailure: [ statusCode="
							+ statusCode + ", responseString=" + responseString + "]");
					callback.onResult(new Result(21, false,
								ResUtils.getString("m4399_rec_coupon_consume_exception")));
				}
			});
		}
	}

	/**
	 * Sends the request and does not wait for it: both outcomes are only logged, and the caller
	 * learns nothing. orderState goes out as pay_state and is also part of the signature.
	 */
	public void unlockCoupon(Session order, int orderState) {
		if (!hasUsableCoupon()) {
			return;
		}

		AsyncClient client = new AsyncClient();
		RequestParams params = new RequestParams();
		final String state = OperateContext.getInstance().getUser().getState();
		String gameKey = OperateContext.getInstance().getGame().getGameKey();
		Coupon coupon = order.getCoupon();
		params.put("state", state);
		params.put("device", OperateContext.getInstance().getDevice());
		params.put("game_key", gameKey);
		params.put("pay_mark", order.getMark());
		params.put("pay_money", order.getMoney());
		params.put("pay_state", orderState);
		params.put("coupon_id", coupon.getSerial());
		params.put("coupon_payoff", coupon.getAmount());
		// Unlike the lock sign, orderState is inserted right after state. For example, "s1", 2,
		// "m", "10", "c9", 5 give "s12m10c95".
		String sign = SdkSecurity.getMd5Sum(
				String.format("%s%d%s%s%s%d", state, orderState, order.getMark(),
						order.getMoney(), coupon.getSerial(), coupon.getAmount()));
		params.put("sign", sign);

		Logger.log("Try to unlock coupon: [%s, %s]",
				ApiUrls.couponUnlockUrl, params.toString());

		client.post(ApiUrls.couponUnlockUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Logger.log("unlock coupon, onSuccess: [ statusCode="
						+ statusCode + ", response=" + response + "]");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
				Logger.log("unlock coupon, onFailure: [ statusCode="
						+ statusCode + ", errorResponse=" + error + "]");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Logger.log("unlock coupon, onFailure: [ statusCode="
				+ statusCode + ", responseString=" + responseString + "]");
			}
		});
	}

	public String getCouponUrl() {
		return couponUrl;
	}

	public int getUsingIndex() {
		return usingIndex;
	}

	public Coupon getUsingCoupon() {
		// usingIndex must be a valid position; check hasUsableCoupon first. A negative marker such
		// as -1 or -3 makes ArrayList.get throw IndexOutOfBoundsException.
		return couponList.get(usingIndex);
	}

	/**
	 * True only for an in-range, non-negative index whose coupon is still marked available.
	 */
	public boolean hasUsableCoupon() {
		if (usingIndex > -1
				&& usingIndex < couponList.size()) {
			Coupon coupon = couponList.get(usingIndex);
			return coupon.isAvailable();
		}

		return false;
	}

	/**
	 * The new helper gets the same list object, so a later queryCoupons on either one clears the
	 * list for both. Only couponUrl and usingIndex are copied as values.
	 */
	public CouponHelper copy() {
		CouponHelper newHelper = new CouponHelper();
		newHelper.couponList = couponList;
		newHelper.couponUrl = couponUrl;
		newHelper.usingIndex = usingIndex;

		return newHelper;
	}

	/**
	 * Picks the available coupon with the largest amount whose leftover money the channel accepts.
	 * On a tie, the earliest index wins. It returns -1 when the channel is unknown or nothing
	 * fits. For example, with money 30 and usable amounts [5, 10, 10], all accepted, it returns 1.
	 */
	public int findBestCoupon(int money, int channelId) {
		if (usingIndex == -2
				|| usingIndex == -1) {
			return usingIndex;
		}
		ChannelInfo channel = ChannelRepo.find(channelId);
		int result = -1;
		for (int i = 0; i < couponList.size(); i++) {
			Coupon coupon = couponList.get(i);
			if (!coupon.isAvailable()) {
				continue;
			}

			// The channel must accept the money left after the coupon
			if (channel == null || !channel.acceptsMoney(money - coupon.getAmount())) {
				continue;
			}
			if (result == -1) {
				result = i;
			} else {
				if (result > -1
						&& coupon.getAmount() > couponList.get(result)
						.getAmount()) {
					result = i;
				}
			}
		}

		return result;
	}

	/**
	 * Re-marks every coupon using money >= limit instead of a CouponChecker. A missing limit (-1)
	 * therefore passes for any non-negative money, while limit 50 with money 30 fails. It returns
	 * -3 if any coupon is available, otherwise -1, and leaves usingIndex for the caller to set.
	 */
	public int refreshAvailability(int money) {
		if (usingIndex == -2
				|| usingIndex == -1) {
			return usingIndex;
		}

		int index = -1;
		for (int i = 0; i < couponList.size(); i++) {
			Coupon coupon = couponList.get(i);
			coupon.available = OperateContext.getInstance().getGame()
					.getGameKey().equals(coupon.getGameKey())
					&& money >= coupon.getLimit()
					&& !coupon.isLocked()
					&& !coupon.isExpired();
			if (coupon.isAvailable()) {
				index = -3;
			}
		}

		return index;
	}

	/**
	 * Matches on game key alone and ignores availability, lock and expiry.
	 */
	public boolean hasCouponForGame() {
		String currentGame = OperateContext.getInstance().getGame().getGameKey();
		for (Coupon coupon : couponList) {
			if (currentGame.equals(coupon.getGameKey())) {
				return true;
			}
		}

		return false;
	}

	public void setUsingIndex(int usingIndex) {
		this.usingIndex = usingIndex;
	}

	public ArrayList<Coupon> getCouponList() {
		return couponList;
	}

	@Override
	public String toString() {
		String info = "[";
		for (Coupon coupon : couponList) {
			info += coupon.toString();
		}
		info += "]";

		return "CouponHelper{" +
				"mCouponHelpUrl='" + couponUrl + '\'' +
				", mUsingIndex=" + usingIndex +
				", mCouponList=" + info +
				'}';
	}

	/**
	 * Delegates to copy rather than Object.clone, so the clone shares the same coupon list.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}
}
