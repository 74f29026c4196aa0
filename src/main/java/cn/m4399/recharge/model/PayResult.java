/*
 * Carries the outcome of one payment attempt: channel id, result code, user-facing message, order
 * id and SMS hint. It is Parcelable so it can be passed between Android components. isResultOk
 * counts 9000, 9001 and 9002 as ok. MESSAGES maps each known code to a string-resource name, which
 * getMessageByCode resolves. CANCELLED and REPEAT_MARK are shared instances with channel id 68,
 * the same default the no-argument constructor uses.
 */
package cn.m4399.recharge.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import cn.m4399.recharge.utils.common.ResUtils;

public class PayResult implements Parcelable {
	/**
	 * Its text is resolved once, when the class is first loaded. setMessage or setHint on a shared
	 * instance changes it for every user.
	 */
	public static final PayResult CANCELLED = new PayResult(68,
			PayResult.RESULT_CODE_USER_CANCELLED,
			ResUtils.getString("m4399_rec_result_user_canclled"),
			null, null);

	public static final PayResult REPEAT_MARK = new PayResult(68,
			PayResult.RESULT_CODE_REPEAT_MARK,
			ResUtils.getString("m4399_rec_result_mark_repeat"),
			null, ResUtils.getString("m4399_rec_sms_hint_prefix")
			+ ResUtils.getString("m4399_rec_result_mark_repeat_warmtips"));

	/**
	 * 9000 to 9002 count as ok in isResultOk; every other code here is a failure.
	 */
	public static final int RESULT_CODE_SUCCESS = 9000;
	public static final int RESULT_CODE_ONPROCESS = 9001;
	public static final int RESULT_CODE_SUCCESS_SUBMITTED = 9002;
	private static final int RESULT_CODE_ORDER_ERROR = 4009;

	private static final int RESULT_CODE_SYSTEM_ABNORMAL = 4000;
	private static final int RESULT_CODE_DATA_ERROR = 4001;
	public static final int RESULT_CODE_REPEAT_MARK = 4002;
	private static final int RESULT_CODE_USER_CANCELLED = 6001;
	private static final int RESULT_CODE_FAILED_PAYMENT = 6002;

	private static final int RESULT_CODE_FAILED_ZFBONLINE_PAY = 7001;
	private static final int RESULT_CODE_EXCHANGE_FAILED = 7002;
	private static final int RESULT_CODE_MISS_RESULT = 7003;
	private static final int RESULT_CODE_FAILED_SEND_SMS = 7004;
	private static final int RESULT_CODE_FAILED_OTHERS = 7020;

	private static final int RESULT_CODE_PAYMENT_NONETWORK = 3002;
	private static final int RESULT_CODE_FAILED_GET_ONLINETIME = 3003;
	// Channel id
	private int id;
	// Result code
	private int code;
	// User-friendly message
	private String message;
	private String orderId;
	// SMS warm tips
	private String hint;

	/**
	 * Keyed by result code, each value being a string-resource name. It is public and mutable, so
	 * entries can be added at runtime.
	 */
	public static final SparseArray<String> MESSAGES = new SparseArray<>();

	static {
		MESSAGES.put(RESULT_CODE_PAYMENT_NONETWORK, "m4399_rec_result_no_network");
		MESSAGES.put(RESULT_CODE_FAILED_GET_ONLINETIME, "m4399_rec_result_faile_fetch_online_date");
		MESSAGES.put(RESULT_CODE_SUCCESS, "m4399_rec_result_success");
		MESSAGES.put(RESULT_CODE_ONPROCESS, "m4399_rec_result_on_process");
		MESSAGES.put(RESULT_CODE_SUCCESS_SUBMITTED, "m4399_rec_result_order_submitted_tips");
		MESSAGES.put(RESULT_CODE_ORDER_ERROR, "m4399_rec_result_order_error");
		MESSAGES.put(RESULT_CODE_SYSTEM_ABNORMAL, "m4399_rec_result_system_abnormal");
		MESSAGES.put(RESULT_CODE_DATA_ERROR, "m4399_rec_result_error_data");
		MESSAGES.put(RESULT_CODE_REPEAT_MARK, "m4399_rec_result_mark_repeat");
		MESSAGES.put(RESULT_CODE_USER_CANCELLED, "m4399_rec_result_user_canclled");
		MESSAGES.put(RESULT_CODE_FAILED_PAYMENT, "m4399_rec_result_failed_pay");
		MESSAGES.put(RESULT_CODE_FAILED_ZFBONLINE_PAY, "m4399_rec_result_failed_pay_online");
		MESSAGES.put(RESULT_CODE_EXCHANGE_FAILED, "m4399_rec_result_failed_exchange_youbi");
		MESSAGES.put(RESULT_CODE_MISS_RESULT, "m4399_rec_result_miss_result");
		MESSAGES.put(RESULT_CODE_FAILED_SEND_SMS, "m4399_rec_result_send_sms_failed");
		MESSAGES.put(RESULT_CODE_FAILED_OTHERS, "m4399_rec_result_failed_unknown");
	}

	/**
	 * Any exception from the lookup falls back to the unknown-failure text. An unmapped code
	 * passes a null name to ResUtils.getString, so whether the fallback is used depends on how
	 * ResUtils handles null.
	 */
	public static String getMessageByCode(int code) {
		String message = "";

		try {
			message = ResUtils.getString(MESSAGES.get(code));
		} catch (Exception e) {
			message = ResUtils.getString("m4399_rec_result_failed_unknown");
		}

		return message;
	}

	/**
	 * Code -1 is not ok under isResultOk, and the strings are empty rather than null.
	 */
	public PayResult() {
		this.id = 68;
		this.code = -1;
		this.message = "";
		this.orderId = "";
		this.hint = "";
	}

	public PayResult(int id, int code, String message, String orderId, String hint) {
		super();

		this.id = id;
		this.code = code;
		this.message = message;
		this.orderId = orderId;
		this.hint = hint;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
	 * the other would shift every later field.
	 */
	public PayResult(Parcel parcel) {
		super();

		this.id = parcel.readInt();
		this.code = parcel.readInt();
		this.message = parcel.readString();
		this.orderId = parcel.readString();
		this.hint = parcel.readString();
	}

	/**
	 * Pending (9001) and submitted (9002) also count as ok, not only final success (9000).
	 */
	public boolean isResultOk() {
		return code == RESULT_CODE_ONPROCESS || code == RESULT_CODE_SUCCESS_SUBMITTED
				|| code == RESULT_CODE_SUCCESS;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Together with setHint, these are the only ways to change a PayResult after it is built.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public int getId() {
		return id;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	@Override
	public String toString() {
		return "Result: [" + code + ", " + message + ", " + id
				+ ", " + orderId + ", " + hint + "]";
	}

	@Override
	public int describeContents() {
		// 0 because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(code);
		dest.writeString(message);
		dest.writeString(orderId);
		dest.writeString(hint);
	}

	/**
	 * Android requires this static CREATOR field to rebuild a PayResult, and arrays of them, from
	 * a Parcel.
	 */
	public static final Parcelable.Creator<PayResult> CREATOR
			= new Parcelable.Creator<PayResult>() {
		public PayResult createFromParcel(Parcel in) {
			return new PayResult(in);
		}

		public PayResult[] newArray(int size) {
			return new PayResult[size];
		}
	};
}
