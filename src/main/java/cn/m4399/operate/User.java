/*
 * Account data passed to login, init and switch callbacks. The full constructor sets every field;
 * the no-arg constructor leaves uid, name, nick and state as empty strings and suid and
 * phoneNumber as null, and serves as the placeholder user in failure paths. getUid reads the
 * shared update config on each call to decide whether to return suid or uid.
 */
package cn.m4399.operate;

import cn.m4399.operate.data.OperateContext;

/**
 * 当前用户
 * 用户信息实体类，用于存放用户的信息等
 */
public final class User {
    /**
     * Initialized to empty strings so that a no-arg User returns "" instead of null for these
     * fields.
     */
    private String uid = "";
    private String suid;
    private String name = "";
    private String nick = "";
    private String state = "";
    private boolean activated;
    private int phoneBound;
    private boolean idChecked;
    private String phoneNumber;
    private int vipState;
    public User(String uid, String suid, String name, String nick, String state,
                boolean activated, int phoneBound, boolean idChecked, String phoneNumber, int vipState) {
        this.uid = uid;
        this.suid = suid;
        this.name = name;
        this.nick = nick;
        this.state = state;
        this.activated = activated;
        this.phoneBound = phoneBound;
        this.idChecked = idChecked;
        this.phoneNumber = phoneNumber;
        this.vipState = vipState;
    }

    public User() {
    }

    public String toString() {
        // Goes through getUid, so it shows the suid when suid mode is on.
        return "User: [" + getUid() + "," + name + ", " + nick + ", " + state + "]";
    }

	/**
	 * 获取用户UID
	 * 配置要求使用SUID时返回SUID，否则返回UID。
	 *
	 * @return String
	 */
	public String getUid() {
		// When suid mode is on, an empty User returns null here rather than "", because suid has
		// no initializer.
		if (OperateContext.get().getUpdateConfig().useSuid()) return suid;
		else return uid;
	}

	/**
	 * 获取用户SUID
	 *
	 * @return String
	 */
	protected String getSuid() {
		// Protected in a final class, so only code in this package can call it.
		return suid;
	}

	/**
	 * 获取用户名
	 *
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * 获取用户的昵称
	 *
	 * @return String
	 */
	public String getNick() {
		return nick;
	}

	/**
	 * 获取当前用户的状态
	 *
	 * @return String
	 */
	public String getState() {
		return state;
	}

  /**
   * 用户账号是否激活
   * @return 账号是否激活
   */
  public boolean isActivated() {
    return activated;
  }

  /**
   * 用户是否实名
   * @return 是否实名
   */
	public boolean isIdChecked() {
    return idChecked;
  }

  /**
   * 用户绑定手机的状态
   * @return 绑定手机状态
   */
	public int getPhoneBound() {
    return phoneBound;
  }
	/**
	 * 用户的会员状态
	 * @return 会员状态
	 */
	public int getVipState() {
		return vipState;
	}
}
