package cn.m4399.operate.env;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.m4399.operate.OperateCenter;

/**
 * What the SDK needs before init: ImageLoader's configuration (the user center shows avatars and
 * grid images with it).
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
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(
                    OperateCenter.getInstance().getConfig().getAppContext()));
        }
    }
}
