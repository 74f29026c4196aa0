/*
 * A value record of one past payment order. The shorter constructor stamps ptime with the current
 * time in milliseconds, as a string. The longer one delegates to it and then overwrites ptime with
 * the given value. toArray returns the twelve values in the longer constructor's parameter order,
 * with state reduced to its code.
 */
package cn.m4399.recharge.model;

public final class HistoryOrder {
	private String uid;
	private String uname;
	private String gname;
	private String gunion;
	private String server;
	private String ctype;
	private String mark;
	private String money;
	private String subject;
	// milliseconds
	private String ptime;
	private OrderState state;
	private String porder;

	/**
	 * Leaves state null; toArray calls state.getCode(), so it throws NullPointerException on an
	 * object built here until state is set.
	 */
	public HistoryOrder() {
	}

	public HistoryOrder(String uid, String uname, String gname, String gunion,
			String server, String ctype, String mark, String money,
			String subject, String porder, int state) {
		super();
		this.uid = uid;
		this.uname = uname;
		this.gname = gname;
		this.gunion = gunion;
		this.server = server;
		this.ctype = ctype;
		this.mark = mark;
		this.money = money;
		this.subject = subject;
		this.ptime = String.valueOf(System.currentTimeMillis());
		this.porder = porder;
		// The int code is converted through OrderState.fromCode; getState returns that object, and
		// toArray turns it back into a code.
		this.state = OrderState.fromCode(state);
	}

	public HistoryOrder(String uid, String uname, String gname, String gunion,
			String server, String ctype, String mark, String money,
			String subject, String ptime, String porder, int state) {
		// Delegates first, then replaces the current-time stamp with the caller's ptime.
		this(uid, uname, gname, gunion, server, ctype, mark, money, subject,
				porder, state);
		this.ptime = ptime;
	}

	public String getPayTime() {
		return ptime;
	}

	public String getPorder() {
		return porder;
	}

	public OrderState getState() {
		return state;
	}

	public Object[] toArray() {
		// Values follow the twelve-argument constructor's order, with ptime before porder, so the
		// array lines up with that constructor's parameters.
		return new Object[] { uid, uname, gname, gunion, server,
				ctype, mark, money, subject, ptime, porder, state.getCode() };
	}

	@Override
	public String toString() {
		return "HistoryOrder [uid=" + uid + ", uname=" + uname + ", gname="
				+ gname + ", gunion=" + gunion + ", server=" + server
				+ ", ctype=" + ctype + ", mark=" + mark + ", money=" + money
				+ ", subject=" + subject + ", ptime=" + ptime + ", porder="
				+ porder + ", state=" + state + "]";
	}
}
