package cn.m4399.operate.env;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.m4399.operate.OperateCenter;
import cn.m4399.recharge.utils.common.ResourceFinder;

/**
 * What the SDK needs before init: resource look-ups bound to the game's application context
 * and ImageLoader's configuration (the user center shows avatars and grid images with it).
 */
public class SdkEnvironment {

    private static SdkEnvironment instance;

    private SdkEnvironment() {
    }

    public static synchronized SdkEnvironment getInstance() {
        if (instance == null) {
            instance = new SdkEnvironment();
        }
        return instance;
    }

    /** Uses the application context of the config the game has set. */
    public void prepare() {
        Context appContext = OperateCenter.getInstance().getConfig().getAppContext();
        ResourceFinder.init(appContext);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(appContext));
        }
    }
}
