/*
 * Value object for the result of an update check. Every instance carries a result code (0 to 7)
 * and a message; only the long constructor also fills in version, size, forced-update and
 * local-package details, so instances made with the short constructor leave those at null, 0 or
 * false. The shared InvalidUpgrade instance uses code 7 and is handed out when a manual check is
 * refused. toString renders the upgrade details, labelling type 1 as patch and every other type as
 * apk.
 */
package cn.m4399.operate;

import cn.m4399.recharge.utils.common.ResUtils;

/**
 * 用于描述更新信息
 */

public final class UpgradeInfo {

	/**
	 * 不需要更新
	 */
	public static final int APK_CHECK_NO_UPDATE = 0;
	/**
	 * 需要更新
	 */
	public static final int APK_CHECK_NEED_UPDATE = 1;
	/**
	 * 参数有错
	 */
	public static final int APK_CHECK_PARAM_ERROR = 2;

	public static final int APK_CHECK_STORAGE_ERROR = 3;
	/**
	 * 校验文件不一致
	 */
	public static final int APK_CHECK_APK_MD5 = 4;
	/**
	 * 检查异常
	 */
	public static final int APK_CHECK_ERROR = 5;

	/**
	 * 未知错误
	 */
	public static final int APK_CHECK_UNKNOWN_ERROR = 6;

	/**
	 * This code is carried by the shared InvalidUpgrade instance.
	 */
	public static final int APK_CHECK_INVALID_CHECK = 7;

	/**
	 * 全包升级
	 */
	public final static int UPGRADE_TYPE_APK = 0;
	/**
	 * 补丁升级
	 */
	public final static int UPGRADE_TYPE_PATCH = 1;

	/**
	 * Always set by both constructors; the remaining fields are filled only by the long
	 * constructor.
	 */
	private int resultCode;
	private String resultMsg;

	/**
	 * Defaults to 0, which equals UPGRADE_TYPE_APK, when the short constructor is used.
	 */
	private int upgradeType;
	private String versionName;
	private String versionCode;
	private String upgradeMsg;
	private String upgradeTime;
	private String upgradeSize;
	private String newApkSize;
	private boolean isCompel;
	private boolean haveLocalSrc;

	/**
	 * Built once when the class loads, so its message is read from resources at that moment and
	 * shared by every caller.
	 */
	public static UpgradeInfo InvalidUpgrade = new UpgradeInfo(
			UpgradeInfo.APK_CHECK_INVALID_CHECK,
			ResUtils.getString("m4399_ope_update_invlid_check"));

	public UpgradeInfo(int resultCode, String resultMsg) {
    this.resultCode = resultCode;
    this.resultMsg = resultMsg;
  }

	public UpgradeInfo(int resultCode, String resultMsg, int upgradeType,
                     String versionName, String versionCode, String upgradeMsg, String upgradeTime,
                     String upgradeSize, String newApkSize, boolean isCompel, boolean haveLocalSrc) {

	  // Delegates first so that both constructors set the code and message the same way.
	  this(resultCode, resultMsg);
		this.upgradeType = upgradeType;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.upgradeMsg = upgradeMsg;
		this.upgradeTime = upgradeTime;
		this.upgradeSize = upgradeSize;
		this.newApkSize = newApkSize;
		this.isCompel = isCompel;
		this.haveLocalSrc = haveLocalSrc;
	}

	/**
	 * 返回升级类型
	 * @return
	 */
	public int getUpgradeType() {
		return upgradeType;
	}

	/**
	 * 返回版本名称
	 * @return
	 */
	public String getVersionName() {
		return versionName;
	}

	/**
	 * 返回版本编号
	 * @return
	 */
	public String getVersionCode() {
		return versionCode;
	}

	/**
	 * 返回更新介绍
	 * @return
	 */
	public String getUpgradeMsg() {
		return upgradeMsg;
	}

	/**
	 * 返回上传时间
	 * @return
	 */
	public String getUpgradeTime() {
		return upgradeTime;
	}

	/**
	 * 返回更新包大小数值
	 * @return
	 */
	public String getUpgradeSize() {
		return upgradeSize;
	}

	public String getNewApkSize() {
		return newApkSize;
	}

	/**
	 * 返回是否需要强制更新
	 * @return
	 */
	public boolean isCompel() {
		return isCompel;
	}


	public boolean haveLocalSrc() {
		return haveLocalSrc;
	}

	/**
	 * 获取检查的结果码
	 * @return
	 */
	public int getResultCode() {
		return resultCode;
	}

	/**
	 * 获取检查的结果文案
	 * @return
	 */
	public String getResultMsg() {
		return resultMsg;
	}

	@Override
	public String toString() {
		// Only upgradeType 1 prints "patch"; any other value, including the default 0, prints
		// "apk".
		String type = this.upgradeType == UPGRADE_TYPE_PATCH ? "patch" : "apk";
		StringBuilder builder = new StringBuilder();
		builder.append("Upgrade info : {\n").append("upgradeType: ")
				.append(type).append("\n").append("versionName: ")
				.append(versionName).append("\n").append("versionCode: ")
				.append(versionCode).append("\n").append("upgradeMsg: ")
				.append(upgradeMsg).append("\n").append("upgradeTime: ")
				.append(upgradeTime).append("\n").append("upgradeSize(M): ")
				.append(upgradeSize).append("\n").append("newApkSize(M): ")
				.append(newApkSize).append("\n").append("isCompel: ")
				.append(isCompel).append("\n").append("haveLocalApk(Patch)")
				.append(haveLocalSrc).append("}");
		return builder.toString();
	}
}
