/*
 * Holds the settings a game passes to the SDK: debug flag, screen orientation, excess support,
 * game key, pop logo style and pop window position, plus the application context. A Builder starts
 * from fixed defaults, chained setters replace single values, and build() copies every builder
 * field into a new config. Invalid orientations are filtered out in the builder, and
 * getPopLogoStyle turns the logo enum into a 0-based index.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * 用户sdk初始化设置项配置文件
 * 开发者可用设置该sdk的显示方向，视角等
 */

public class OperateCenterConfig {

    /**
     * 弹窗位置枚举
     */
	public static enum PopWinPosition {
		POS_LEFT, POS_BOTTOM, POS_RIGHT, POS_TOP;
	}

	/**
	 * 弹窗Logo的几种类型枚举
	 */
	public enum PopLogoStyle {
		POPLOGOSTYLE_ONE, POPLOGOSTYLE_TWO, POPLOGOSTYLE_THREE, POPLOGOSTYLE_FOUR;
	}

    /**
     * sdk是否为调试模式
     */
    private boolean debugEnabled;
    /**
     * Comes from the builder, which stores context.getApplicationContext() rather than the context
     * passed in.
     */
    private Context mAppContext;

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public Context getAppContext() {
        return mAppContext;
    }
    
    /**
     * Copies each builder field once, so later setter calls on the same builder do not change an
     * already built config.
     */
    public OperateCenterConfig(Builder builder) {
        mAppContext = builder.appContext;
        debugEnabled = builder.debugEnabled;
        mOrientation = builder.orientation;
        supportExcess = builder.supportExcess;
        gameKey = builder.gameKey;
        popLogoStyle = builder.popLogoStyle;
        popWinPosition = builder.popWinPosition;
    }

    /**
     * sdk屏幕方向设置
     */
    private int mOrientation;

    public int getOrientation() {
        return mOrientation;
    }

    private boolean supportExcess;

    public boolean isSupporExcess() {
        return supportExcess;
    }

    private PopWinPosition popWinPosition;

    public PopWinPosition getPopWinPosition() {
        return popWinPosition;
    }

    private PopLogoStyle popLogoStyle;
    /**
     * Maps styles by declaration order, for example POPLOGOSTYLE_THREE gives 2; any case not
     * listed falls back to 0.
     */
    public int getPopLogoStyle() {
         switch (popLogoStyle) {
             case POPLOGOSTYLE_ONE:
                 return 0;
             case POPLOGOSTYLE_TWO:
                 return 1;
             case POPLOGOSTYLE_THREE:
                 return 2;
             case POPLOGOSTYLE_FOUR:
                 return 3;
             default:
                 return 0;
         }
    }

	/**
	 * 游戏的key
	 */
	private String gameKey;

    public String getGameKey() {
        return gameKey;
    }

    @Override
    public String toString() {
        return "OperateCenterConfig [mDebugEnabled=" + debugEnabled + ", mOrientation=" + mOrientation + ", mSupportExcess=" + supportExcess + ", mGameKey="
                + gameKey + ", mPopLogoStyle=" + popLogoStyle + ", mPopWinPosition=" + popWinPosition + "]";
    }

    /**
     * The fields are package-private so that the config constructor can read them directly.
     */
    public static class Builder {
        Context appContext;
        boolean debugEnabled;
        int orientation;
        boolean supportExcess;
        String gameKey;
        PopLogoStyle popLogoStyle;
        PopWinPosition popWinPosition;

        public Builder setDebugEnabled(boolean enabled) {
            debugEnabled = enabled;
            return this;
        }

        /**
         * Only the four landscape and portrait constants are accepted; any other value, such as
         * SCREEN_ORIENTATION_UNSPECIFIED, is ignored and leaves the previous value, which is
         * landscape by default.
         */
        public Builder setOrientation(int orientation) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                this.orientation = orientation;
            }
            return this;
        }

        public Builder setSupportExcess(boolean support) {
            supportExcess = support;
            return this;
        }

        public Builder setPopLogoStyle(PopLogoStyle logoStyle) {
            popLogoStyle = logoStyle;
            return this;
        }

        public Builder setGameKey(String gameKey) {
            this.gameKey = gameKey;
            return this;
        }

        public Builder setPopWinPosition(PopWinPosition position) {
            popWinPosition = position;
            return this;
        }

        /**
         * @param context the application context is taken from it
         */
        public Builder(Context context) {
            initDefaultValues();
            // Defaults are applied first, then the context is read; a null context throws here.
            appContext = context.getApplicationContext();
        }

        public OperateCenterConfig build() {
            return new OperateCenterConfig(this);
        }

        /**
         * Sets the default values: not debug, landscape, no excess, logo style one, left position,
         * and a fixed game key literal.
         */
        private void initDefaultValues() {
            debugEnabled = false;
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            supportExcess = false;
            gameKey = "40027";
            popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;
            popWinPosition = PopWinPosition.POS_LEFT;
        }
    }
}
