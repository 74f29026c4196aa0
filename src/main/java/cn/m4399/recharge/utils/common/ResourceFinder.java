package cn.m4399.recharge.utils.common;

import android.content.Context;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;

/**
 * Looks up the SDK's resources by name in the application's package, with
 * {@code Resources.getIdentifier(name, type, package)}. Ids are 0 and strings are "" when the
 * name is missing.
 * <p>
 * The context is the application context of the game's {@link OperateCenterConfig} or, while
 * no config is set, the one last given to {@link #init} (by {@code OperateContext.setContext}).
 * {@link ResUtils}, {@link ResourceUtils} and
 * {@code cn.m4399.recharge.utils.helper.ResourceFinder} are other names for this class.
 */
public class ResourceFinder {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static Context context() {
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        return config != null ? config.getAppContext() : appContext;
    }

    private static int lookup(String name, String type) {
        Context context = context();
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(String name) {
        return lookup(name, "id");
    }

    public static int findId(String name) {
        return getId(name);
    }

    public static String getString(String name) {
        int id = lookup(name, "string");
        return id == 0 ? "" : context().getString(id);
    }

    public static String findString(String name) {
        return getString(name);
    }

    public static int getLayoutId(String name) {
        return lookup(name, "layout");
    }

    public static int getDrawableId(String name) {
        return lookup(name, "drawable");
    }

    public static int findDrawable(String name) {
        return getDrawableId(name);
    }

    public static int getStyleId(String name) {
        return lookup(name, "style");
    }

    public static int getAnimId(String name) {
        return lookup(name, "anim");
    }
}
