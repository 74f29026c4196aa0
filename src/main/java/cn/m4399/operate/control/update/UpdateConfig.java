package cn.m4399.operate.control.update;

/**
 * The update switches of the channel config (operate_config), set by the ChannelInitializer once
 * the config is loaded: whether the SDK updates the game by itself, and whether the game's users
 * are identified by their SUID instead of their UID.
 */
public class UpdateConfig {

    private boolean autoUpdateAdapted;
    private boolean useSuid;

    /**
     * @return true when the SDK checks and downloads updates by itself, so manual checks are
     *         refused
     */
    public boolean isAutoUpdateAdapted() {
        return autoUpdateAdapted;
    }

    public void setAutoUpdateAdapted(boolean autoUpdateAdapted) {
        this.autoUpdateAdapted = autoUpdateAdapted;
    }

    /**
     * @return true when User.getUid gives the user's SUID
     */
    public boolean useSuid() {
        return useSuid;
    }

    public void setUseSuid(boolean useSuid) {
        this.useSuid = useSuid;
    }
}
