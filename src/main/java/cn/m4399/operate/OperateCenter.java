/*
 * Singleton entry point that games call for account, payment, update and phone-binding features.
 * init stores the listener and context, then loads base info asynchronously; only on success does
 * initComponents create the account, pay, data-collection and channel components and start channel
 * setup, whose callback applies the "operate_config" and "pay_config" sections, creates the
 * channel and starts the update manager. The init outcome always reaches the listener saved by the
 * latest init call. The shared OperateContext carries the current context and game info between
 * calls. setConfig and a successful init must come before the guarded methods; until then the
 * components are null and isNotReady blocks those calls.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.m4399.common.Result;
import cn.m4399.common.ResultCallback;
import cn.m4399.operate.control.accountcenter.AccountCenter;
import cn.m4399.operate.control.pay.PayManager;
import cn.m4399.operate.control.channel.ChannelInitializer;
import cn.m4399.operate.control.collect.DataCollector;
import cn.m4399.operate.control.update.UpdateManager;
import cn.m4399.operate.env.SdkEnvironment;
import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.data.ResultMessages;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.ResUtils;

import org.json.JSONObject;

/**
 * 外部操作中心
 * 管理SDK外部的统一接口方法,侧重于账号和充值
 *
 */
public class OperateCenter {

    /**
     * The account, collector and pay components are assigned only in initComponents, which runs
     * after base info loads successfully, so all stay null if that load fails or init is never
     * called.
     */
    private AccountCenter accountCenter;
    private DataCollector dataCollector;
    private PayManager payManager;
    /**
     * Replaced on each init call; both the base-info failure path and the channel callback reach
     * it through getOnInitGloabListener.
     */
    private OnInitGloabListener initListener;
    /**
     * 初始化通道
     */
    private ChannelInitializer initializer;
    /**
     * 用户配置
     */
    private OperateCenterConfig config;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private OperateCenter() {
        // No-op
    }

    /**
     * Tears down in the order collector, channel, update manager; because every step shares one
     * try block, an exception in an early step skips the later ones and is only printed, never
     * rethrown.
     */
    public void destroy() {
        Logger.info("DESTROY SDK...");
        try {
            // Null when init never reached initComponents.
            if (dataCollector != null) {
                dataCollector.destroy();
            }
            OperateContext.get().getChannel().destroy();
            UpdateManager.getInstance().destroy();

            super.finalize();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null config keeps isNotReady true, so this must be called before init-dependent methods do
     * any work.
     */
    public void setConfig(OperateCenterConfig config) {
        this.config = config;
    }

    public OperateCenterConfig getConfig() {
        return config;
    }

    /**
     * 单例模式的操作中心实例
     */
    private static OperateCenter instance = null;

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls still build only
     * one.
     */
    public static OperateCenter getInstance() {
        synchronized (OperateCenter.class) {
            if (instance == null) {
                instance = new OperateCenter();
            }
        }
        return instance;
    }

    /**
     * 检查SDK是否未就绪：
     * 用户配置的Config或SDK内所需Info为空时返回true
     *
     * @return boolean
     */
    private boolean isNotReady() {
        // Either a missing config or no game info in the shared OperateContext counts as not
        // ready; many public methods check this first and return a failure code or a default value
        // instead of touching the components.
        return config == null || OperateContext.get().getGameInfo() == null;
    }

    /**
     * SDK初始化
     *
     * @param context
     * @param listener
     */
    public void init(final Context context, OnInitGloabListener listener) {
        // The environment is prepared before anything else, and the listener is stored before
        // initBaseInfo starts, because the asynchronous failure branch reads it back through
        // getOnInitGloabListener.
        SdkEnvironment.getInstance().prepare();
        initListener = listener;
        OperateContext.get().setContext(context);
        OperateContext.get().initBaseInfo(context, new ResultCallback() {
            @Override
            public void onResult(Result result) {
                // On failure the components stay null and the init listener is told init failed.
                if (result.isSuccess()) {
                    Logger.info("Init base info success: %s", result.toString());
                    initComponents(context);
                } else {
                    Log.v("m4399SDK", "Init SDK Environment Failed...");
                    // On failure the listener gets false plus an empty User whose uid, name, nick
                    // and state are empty strings.
                    getOnInitGloabListener().onInitFinished(false, new User());
                }
            }
        });
    }

    private void initComponents(Context context) {
        // All four components are built before initializer.init is called, because the config
        // callback dereferences dataCollector and payManager.
        initializer = new ChannelInitializer(context);
        dataCollector = new DataCollector(context);
        accountCenter = new AccountCenter(context);
        payManager = new PayManager(context);
        UpdateManager.getInstance().init(context);

        initializer.init(new ChannelInitializer.InitCallback() {
            @Override
            public void onConfigLoaded(JSONObject config) {
                // optJSONObject returns null when the key is absent or not an object, so a missing
                // section reaches applyConfig as null.
                dataCollector.applyConfig(config.optJSONObject("operate_config"));
                payManager.applyConfig(config.optJSONObject("pay_config"));
                // The channel is created only after both config sections have been applied, and
                // the update manager starts last.
                OperateContext.get().getChannel().create();

                UpdateManager.getInstance().start();
            }

            @Override
            public void onInitFinished(boolean success, User user) {
                // Reaches the listener through the singleton, so it is the one from the most
                // recent init call.
                OperateCenter.getInstance().getOnInitGloabListener().onInitFinished(success, user);
            }
        });
    }

    /**
     * 更新检查的结果回调监听器
     */
    public static interface OnCheckFinishedListener {
        /**
         * 更新回调监听器
         *
         * @param upgradeInfo
         */
        void onCheckResponse(UpgradeInfo upgradeInfo);
    }

    /**
     * 更新包下载的结果回调监听器
     */
    public static interface OnDownloadListener {
        /**
         * 下载开始时的回调
         */
        void onDownloadStart();

        /**
         * 下载进行中的回调
         *
         * @param totalSize   总的文件大小
         * @param loadedSize  已下载大小
         */
        void onDownloadProgress(long totalSize, long loadedSize);

        /**
         * 下载成功时的回调
         */
        void onDownloadSuccess();

        /**
         * 下载失败时的回调
         *
         * @param errCode     错误代码
         * @param errMessage  错误信息
         */
        void onDownloadFail(int errCode, String errMessage);

    }

    /**
     * 开始检查更新
     *
     * @param context
     * @param listener 更新回调监听器
     */
    public void doCheck(Context context, OnCheckFinishedListener listener) {
        // When not ready this only logs and returns; the listener is not called at all.
        if (isNotReady()) {
            Logger.warn(new StringBuilder().append("sdk process is killed,method:")
                    .append("doCheck()").toString());
            return;
        }

        OperateContext.get().setContext(context);
        // With auto update adapted, manual checks are refused: the listener immediately receives
        // the shared InvalidUpgrade (code 7) and no request is made.
        if (OperateContext.get().getUpdateConfig().isAutoUpdateAdapted()) {
            Logger.warn("Autoupdae has been adapted, and manual locate is forbit.");
            listener.onCheckResponse(UpgradeInfo.InvalidUpgrade);
            return;
        }

        UpdateManager.getInstance().requestCheck(listener);
    }

    /**
     * 下载更新包 使用SDK内置的下载升级时调用
     *
     * @param context  Context
     * @param listener OnDownloadListener
     */
    public void doDownload(Context context, OnDownloadListener listener) {
        // Neither checks readiness nor uses context; it relies on UpdateManager having been set up
        // during init.
        UpdateManager.getInstance().startDownload(listener);
    }

    /**
     * 安装更新包 使用SDK内置的下载升级并完成后的安装时调用
     *
     * @param context
     */
    public void doInstall(Context context) {
        UpdateManager.getInstance().install();
    }

    /**
     * 登录用户回调函数
     */
    public static interface OnLoginFinishedListener {
        /**
         * 登录回调
         *
         * @param hasLogin  登录成功为true, 登录失败为false
         * @param resultCode  结果码
         * @param user     用户信息对象。
         */
        void onLoginFinished(boolean hasLogin, int resultCode, User user);
    }

    /**
     * 登录账号 对接游戏需调用该接口完成登录
     *
     * @param context  Context，需为 Activity
     * @param listener 账号操作界面登录过程的回调监听器
     */
    public void login(Context context, OnLoginFinishedListener listener) {
        // The context is stored before the readiness check, unlike doCheck, which checks first.
        OperateContext.get().setContext(context);

        if (isNotReady()) {
            Logger.warn(new StringBuilder().append("sdk process is killed,method:")
                    .append("login").toString());

            // Not ready yields code -153 with a null user, while the uninitialized case below
            // passes an empty User.
            listener.onLoginFinished(false, -153, null);
            return;
        }

        // 未初始化
        if (initializer == null || !initializer.isInited()) {
            listener.onLoginFinished(false, 21, new User());
        } else {
            // The channel UI is shown right after the login call, and context is cast to Activity,
            // so a non-Activity context throws ClassCastException here.
            accountCenter.login(context, listener);

            OperateContext.get().getChannel().show((Activity) context);
        }
    }

    /**
     * 切换账号
     * @param context
     * @param listener
     */
    public void switchAccount(Context context, OnLoginFinishedListener listener) {
        if (isNotReady()) {
            Logger.warn(new StringBuilder().append("sdk process is killed,method:")
                    .append("switchAccount").toString());

            listener.onLoginFinished(false, -153, null);
            return;
        }

        // The switching flag is raised before the shared login path runs; logout is the only
        // method here that clears it.
        accountCenter.setSwitching(true);
        login(context, listener);
    }

    /**
     * 设置游戏界面的进入区服 如果不是游戏，可以不调该接口
     *
     * @param serverName 区服名称
     */
    public void setServer(String serverName) {
        if (isNotReady()) {
            Logger.warn(new StringBuilder().append("sdk process is killed,method:")
                    .append("setServer()").toString());
            return;
        }

        accountCenter.setServer(serverName);
    }

    /**
     * 登出当前用户
     */
    public void logout() {
        if (isNotReady()) {
            Logger.warn(new StringBuilder().append("sdk process is killed,method:")
                    .append("logout").toString());
            return;
        }

        // On this path, logging out amounts to clearing the switching flag.
        accountCenter.setSwitching(false);
    }

    /**
     * 游戏的退出界面回调函数
     */
    public static interface OnQuitGameListener {
        /**
         * 退出界面回调
         *
         * @param canQuit 值为false时不允许退出游戏，值为true时允许退出游戏
         */
        void onQuitGame(boolean canQuit);
    }

    /**
     * 退出游戏调用接口，当游戏退出时调用
     *
     * @param context  context
     * @param listener 退出过程的回调监听器
     */
    public void shouldQuitGame(Context context, OnQuitGameListener listener) {
        if (isNotReady()) {
            Logger.warn(new StringBuilder().append("sdk process is killed,method:")
                    .append("shouldQuitGame()").toString());

            return;
        }

        OperateContext.get().setContext(context);
        // Not ready returns early without calling the listener, so the game gets no quit decision.
        accountCenter.checkQuitGame(context, listener);
    }

    /**
     * 获取当前账号的用户信息
     *
     * @return User
     */
    public User getCurrentAccount() {
        if (isNotReady()) {
            Logger.warn(new StringBuilder().append("sdk process is killed,method:")
                    .append("getCurrentAccount()").toString());

            // Returns an empty User rather than null, so callers can read fields without a null
            // check.
            return new User();
        }

        return accountCenter.getCurrentAccount();
    }

    /**
     * 移除单个账号
     *
     * @param name 账号名
     * @return boolean
     */
    public boolean removeCacheAccount(String name) {
        if (isNotReady()) {
            Logger.warn(new StringBuilder().append("sdk process is killed,method:")
                    .append("removeCacheAccount()").toString());
            return false;
        }

        return accountCenter.removeCacheAccount(name);
    }

    /**
     * 获取本地账号列表<br>
     * 注意要先调用init(),进行SDK的初始化
     *
     * @return String[]
     */
    public String[] getCacheAccounts() {
        // There is no readiness guard here, so accountCenter must already have been created by a
        // successful init.
        return accountCenter.getCacheAccounts();
    }

    /**
     * 返回登录结果，确定用户是否已经登录
     */
    public boolean isLogin() {
        if (isNotReady()) {
            Logger.warn(new StringBuilder().append("sdk process is killed,method:")
                    .append("isLogin()").toString());

            return false;
        }

        // Login state is read through a static call, not from the accountCenter instance.
        return AccountCenter.isLogin();
    }

    /**
     * 显示个人论坛
     *
     * @param context 操作上下文
     */
    public void showGameForum(Activity context) {
        // There is no readiness guard; accountCenter must already exist.
        accountCenter.showGameForum(context);
    }

    /**
     * 充值回调函数
     */
    public static interface OnRechargeFinishedListener {
        /**
         * @param hasRecharge 充值结果
         * @param resultCode  结果码
         * @param message     结果文案
         */
        void onRechargeFinished(boolean hasRecharge, int resultCode, String message);
    }

    /**
     * 充值调用接口
     *
     * @param context       Context
     * @param amount        支付人民币金额
     * @param productName   物品名称
     * @param productDesc   物品功能描述
     * @param listener 回调监听器
     */
    public void recharge(Context context, int amount, String productName, String productDesc,
            OnRechargeFinishedListener listener) {
        if (isNotReady()) {
            Logger.warn(new StringBuilder().append("sdk process is killed,method:")
                    .append("recharge()").toString());

            // Failure uses code -153 and a message looked up from string resources.
            listener.onRechargeFinished(false, -153, ResUtils.getString("m4399_ope_process_killed"));
            return;
        }

        OperateContext.get().setContext(context);
        payManager.recharge(context, amount, productName, productDesc, listener);
    }

    /**
     * 获取结果码对应的文案
     *
     * @param resultCode 结果码
     * @return 结果对应的错误文案
     */
    public static String getResultMsg(int resultCode) {
        // Looks up the code in the shared message table and falls back to the unknown-circumstance
        // resource string; for example, a code with no entry in that table yields that fallback
        // text.
        return ResultMessages.messages.get(resultCode,
                ResUtils.getString("m4399_ope_sdk_unknown_circumstance"));
    }

    /**
     * 设置充值是否支持 excess 选项
     *
     * @param support 是否支持
     */
    public void setSupportExcess(boolean support) {
        if (isNotReady()) {
            Logger.warn(new StringBuilder().append("sdk process is killed,method:")
                    .append("setSupportExcess()").toString());
            return;
        }

        // Forwards the flag to the pay manager; the supportExcess value in the config is set
        // separately, through the builder.
        payManager.setSupportExcess(support);
    }

    /**
     * 获取内部版本号
     *
     * @return　version
     */
    public static final String getVersion() {
        // The version is a literal returned directly, not read from config or resources.
        return "2.13.1.1";
    }

    /**
     * 初始化回调的监听器  SDK注册接收的事件
     */
    public interface OnInitGloabListener {
        /**
         * 初始化完成的回调
         *
         * @param success 初始化结果
         * @param account 用户信息
         */
        void onInitFinished(boolean success, User account);

        /**
         * 用户注销时回调
         *
         * @param isSwitch 是否是切换账号
         * @param uid      结果码
         */
        void onUserAccountLogout(boolean isSwitch, int uid);

        /**
         * 切换账号完成时的回调
         *
         * @param success  切换结果
         * @param newUser  新的用户的信息
         */
        void onSwitchUserAccountFinished(boolean success, User newUser);
    }

    public interface OnReInitListener {
        public void onInitFinished();
    }

    /**
     * 获取初始化回调的监听器
     */
    public final OnInitGloabListener getOnInitGloabListener() {
        // Null until init has been called.
        return initListener;
    }

    /**
     * 绑定手机回调
     *
     */
    public interface OnPhoneBindResultListener {
        void onPhoneBindResult(int resultCode, String message);
    }

    /**
     * 绑定手机入口
     */
    public void bindPhone(Context context, OnPhoneBindResultListener listener) {
        if (isNotReady()) {
            Logger.warn(new StringBuilder().append("sdk process is killed,method:")
                    .append("bindPhone()").toString());

            // Failure uses code -4 and a fixed literal message instead of a resource lookup.
            listener.onPhoneBindResult(
                    -4,
                    "SDK\u8fdb\u7a0b\u88ab\u6740");
            return;
        }

        accountCenter.bindPhone(context, listener);
    }

    /**
     * 查询手机绑定状态回调
     *
     */
    public interface OnCheckPhoneBindStateListener {

        /**
         * 回调接口
         *
         * @param state   绑定状态码
         * @param message 结果信息
         */
        void onCheckPhoneBindState(int state, String message);
    }

    /**
     * 查询手机绑定状态入口
     */
    public void checkBindPhoneState(OnCheckPhoneBindStateListener listener) {
        if (isNotReady()) {
            Logger.warn(new StringBuilder().append("sdk process is killed,method:")
                    .append("checkBindPhoneState()").toString());

            // Same failure code and literal as in bindPhone.
            listener.onCheckPhoneBindState(
                    -4,
                    "SDK\u8fdb\u7a0b\u88ab\u6740");
            return;
        }

        accountCenter.checkBindPhoneState(listener);
    }

    /**
     * 设置测试环境：是否使用测试服务器
     * @param value 是否是使用测试环境，值为true，测试环境生效；值为false，生产环境生效
     */
    public void setTestServer(boolean value) {
        // There is no readiness check; this touches only ApiUrls and no component or config.
        ApiUrls.init(value);
    }
}
