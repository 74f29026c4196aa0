/*
 * Builds the personal-center home screen: it inflates a portrait or landscape layout chosen from
 * the configured orientation, binds the header, balance bar, shortcut rows and the video and game
 * grids, and each tap bound in bindClickListeners reports a numbered event before navigating
 * through AccountCenterController. onCreateView starts three async loads: the user revalidation,
 * the youbi balance inquiry (through refreshUserInfo) and the recommended index request. Each
 * load's callback sets its own flag and calls updateProgress, which completes and hides the top
 * bar only once all three flags are true. The index answer refills the lists the grid adapters
 * share and the IndexInfo that the shortcut handlers read URLs from, and updateSections then shows
 * or hides sections by which lists and URLs are non-empty. The revalidation, unread-check, index
 * and balance callbacks first check isHostFinished, so late answers leave a closed screen alone.
 */
package cn.m4399.operate.ui.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.common.Result;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.model.AccountInfo;
import cn.m4399.operate.model.GameInfo;
import cn.m4399.operate.model.IndexInfo;
import cn.m4399.operate.model.MessageInfo;
import cn.m4399.operate.model.VideoInfo;
import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.EventStatistics;
import cn.m4399.operate.data.ImpressionRequest;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.operate.data.UnreadMessageChecker;
import cn.m4399.operate.control.accountcenter.UserLoader;
import cn.m4399.operate.control.accountcenter.AccountCenterController;
import cn.m4399.operate.control.accountcenter.QqServiceHelper;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.operate.ui.widget.GameGridAdapter;
import cn.m4399.operate.ui.widget.GridView4ScrollView;
import cn.m4399.operate.ui.widget.VideoGridAdapter;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import cn.m4399.recharge.ui.widget.InquiryBar;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResourceFinder;
import cn.m4399.recharge.utils.common.Strings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexFragment extends Fragment {
    private GridView4ScrollView videoGrid, gameGrid;
    private ImageView userAvatar, settingIcon, vipArrow;
    private TextView userName;
    private VideoGridAdapter videoAdapter;
    private GameGridAdapter gameAdapter;
    private LinearLayout moreVideoLayout, moreGameLayout;
    private RelativeLayout videoRegion, gameRegion;
    private TextView recommendReasonView;
    private LinearLayout couponLayout, gameCircleLayout, strategyLayout, problemsLayout,
            feedbackLayout;
    private LinearLayout couponPaLayout, gameCirclePaLayout, strategyPaLayout, problemsPaLayout,
            feedbackPaLayout;
    private CommonNavView navView;
    private LinearLayout msgLayout, giftLayout, clientQqLayout;
    private TextView siteView;
    private RelativeLayout headAvatarRegion;
    private ImageView msgDot;
    // Smooth progress bar
    private SmoothProgressBar progressBar;

    /**
     * Backing lists shared by reference with the grid adapters; applyIndexData clears and refills
     * them in place, and the item click handlers index into them by grid position, so list and
     * adapter have to stay the same object.
     */
    private List<VideoInfo> videoList = new ArrayList<VideoInfo>();
    private List<GameInfo> gameList = new ArrayList<GameInfo>();
    /**
     * Text under the recommendation grid; it starts empty and is replaced by recommend_reason from
     * each successful index answer.
     */
    private String recommendReason = "";

    private LinearLayout itemsLayout, itemsLayout2;
    private View lineOne, lineTwo;

    // Youbi inquiry
    private InquiryBar inquiryBar = null;
    private AnimationDrawable vipArrowAnimation;
    /**
     * Last balance text; it stays "-1" until an inquiry succeeds, then holds the count with ".00"
     * removed.
     */
    private String youbiBalance = "-1";
    private AccountInfo account;
    /**
     * Kept across view recreations so onCreateView can hand it back once the index data has
     * loaded.
     */
    private View rootView;
    private AccountCenterController router;
    /**
     * The first three are completion flags for the async loads that updateProgress combines;
     * dataLoaded instead records whether the last index answer carried data, and it decides
     * whether onCreateView may reuse rootView.
     */
    private boolean inquiryLoaded, indexLoaded, userRevalidated, dataLoaded;
    /**
     * Null until the first successful index answer; the gift, website, game-circle, strategy and
     * more-videos/games handlers and updateSections read their URLs from it.
     */
    private IndexInfo indexData;
    private UnreadMessageChecker stateWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // A later call after a successful index load returns the existing view with its filled
        // grids and starts no new requests; while dataLoaded is false (first call, no network or a
        // failed answer) the view is inflated again and every load restarts.
        if (null != rootView && dataLoaded) {
            return rootView;
        }

        // The layout follows the orientation set in the SDK config, not the current device
        // rotation; see isPortraitScreen.
        if (isPortraitScreen()) {
            rootView = inflater.inflate(
                    ResourceFinder.getLayoutId("m4399_ope_fragment_personal_index"),
                    container, false);
        } else {
            rootView = inflater.inflate(
                    ResourceFinder.getLayoutId("m4399_ope_fragment_personal_index_land"),
                    container, false);
        }

        vipArrow = (ImageView) rootView.findViewById(ResourceFinder.getId("index_vip_arrow"));
        videoGrid = (GridView4ScrollView) rootView
                .findViewById(ResourceFinder.getId("index_vedio_gv"));
        gameGrid = (GridView4ScrollView) rootView
                .findViewById(ResourceFinder.getId("index_game_gv"));
        userName = (TextView) rootView.findViewById(ResourceFinder.getId("index_user_name"));
        recommendReasonView = (TextView) rootView
                .findViewById(ResourceFinder.getId("index_recommend_reason_tv"));
        userAvatar = (ImageView) rootView
                .findViewById(ResourceFinder.getId("index_user_avater"));
        settingIcon = (ImageView) rootView
                .findViewById(ResourceFinder.getId("index_user_setting"));
        moreVideoLayout = (LinearLayout) rootView
                .findViewById(ResourceFinder.getId("index_more_vedio"));
        moreGameLayout = (LinearLayout) rootView
                .findViewById(ResourceFinder.getId("index_more_game"));
        videoRegion = (RelativeLayout) rootView.findViewById(ResourceFinder.getId("index_vedio_re"));
        gameRegion = (RelativeLayout) rootView.findViewById(ResourceFinder.getId("index_game_re"));
        couponLayout = (LinearLayout) rootView.findViewById(ResourceFinder.getId("index_coupon"));
        gameCircleLayout = (LinearLayout) rootView
                .findViewById(ResourceFinder.getId("index_game_circle"));
        strategyLayout = (LinearLayout) rootView
                .findViewById(ResourceFinder.getId("index_strategy"));
        problemsLayout = (LinearLayout) rootView
                .findViewById(ResourceFinder.getId("index_problems"));
        feedbackLayout = (LinearLayout) rootView
                .findViewById(ResourceFinder.getId("index_feedback"));
        couponPaLayout = (LinearLayout) rootView.findViewById(ResourceFinder.getId("index_coupon_pa"));
        gameCirclePaLayout = (LinearLayout) rootView
                .findViewById(ResourceFinder.getId("index_game_circle_pa"));
        strategyPaLayout = (LinearLayout) rootView
                .findViewById(ResourceFinder.getId("index_strategy_pa"));
        problemsPaLayout = (LinearLayout) rootView
                .findViewById(ResourceFinder.getId("index_problems_pa"));
        feedbackPaLayout = (LinearLayout) rootView
                .findViewById(ResourceFinder.getId("index_feedback_pa"));
        msgLayout = (LinearLayout) rootView.findViewById(ResourceFinder.getId("index_msg_view"));
        giftLayout = (LinearLayout) rootView.findViewById(ResourceFinder.getId("index_gift"));
        clientQqLayout = (LinearLayout) rootView
                .findViewById(ResourceFinder.getId("index_client_qq"));
        itemsLayout = (LinearLayout) rootView.findViewById(ResourceFinder.getId("index_items"));
        itemsLayout2 = (LinearLayout) rootView
                .findViewById(ResourceFinder.getId("index_items2"));
        siteView = (TextView) rootView.findViewById(ResourceFinder.getId("index_site"));
        headAvatarRegion = (RelativeLayout) rootView
                .findViewById(ResourceFinder.getId("index_head_avater_view"));
        msgDot = (ImageView) rootView.findViewById(ResourceFinder.getId("index_msg_dot"));
        lineOne = rootView.findViewById(ResourceFinder.getId("index_line_one"));
        lineTwo = rootView.findViewById(ResourceFinder.getId("index_line_two"));
        msgDot = (ImageView) rootView.findViewById(ResourceFinder.getId("index_msg_dot"));

        // The arrow's drawable in the layout has to be an AnimationDrawable or this cast throws;
        // the listener is never removed, so start() is called before each draw, and returning true
        // lets the draw go ahead.
        vipArrow.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        vipArrowAnimation = (AnimationDrawable) vipArrow
                                .getDrawable();
                        vipArrowAnimation.start();
                        return true;
                    }
                });

        // The controller is bound to this fragment and performs the navigation: account switching,
        // opening pages and lists, and network error screens.
        router = new AccountCenterController(this);
        stateWatcher = new UnreadMessageChecker();
        inquiryBar = (InquiryBar) rootView.findViewById(ResourceFinder.getId("inquiry_bar"));
        inquiryBar.setTextSize(12);

        progressBar = (SmoothProgressBar) rootView.findViewById(ResourceFinder.getId("smooth_progressbar"));
        // No flag is set yet, so this places the bar at a random value below 50; refreshUserInfo
        // below overwrites it with randomProgress.
        updateProgress();
        navView = (CommonNavView) rootView.findViewById(ResourceFinder.getId("index_nav"));
        navView.setLeftText(ResourceFinder.getString("m4399_ope_index_title"));
        navView.setNavListener(new CommonNavView.NavListener() {

            // Leaving finishes the host activity when one is attached, and notifies the
            // user-center callback in either case.
            @Override
            public void onLeftClick() {
                if (null != getActivity()) {
                    getActivity().finish();
                }
                OperateContext.getInstance().getUserCenterCallback().onCenterClosed();
            }

            @Override
            public void onRightClick() {
                EventStatistics.reportEvent(7);
                if (!ActivityChecker.isUnavailable(getActivity())) {
                    router.switchAccount();
                }
            }
        });

        // refreshUserInfo starts the balance inquiry and unread check, loadIndexData the index
        // request and revalidateUser the account check; each callback later sets one flag that
        // updateProgress reads.
        refreshUserInfo();
        loadIndexData();
        revalidateUser();
        bindClickListeners();

        return rootView;
    }

    private void revalidateUser() {
        // Success and failure both mark the revalidation as reported, so the progress bar can
        // complete.
        new UserLoader().revalidate(getActivity(), true, new UserLoader.UserLoadCallback() {
            @Override
            public void onSuccess(User user) {
                // An answer arriving after the host closed sets no flag, so the bar is left as it
                // was.
                if (isHostFinished()) {
                    Logger.d("IndexFragment is finished!");
                    return;
                }
                userRevalidated = true;
                updateProgress();

                Logger.d("reValidateUser finished");
            }

            @Override
            public void onFailure(int code, String state, String msg) {
                if (!isHostFinished()) {
                    userRevalidated = true;
                    updateProgress();
                }
            }
        });
    }

    /**
     * Derives the bar from the three load flags. With no flag set it jumps to a random 0–49; with
     * all set it becomes 100 and is hidden; otherwise it moves a random share of the remaining
     * gap, e.g. at 40 it adds (int)(random*60) and lands on 40–99, so partial completion stays
     * below 100.
     */
    private void updateProgress() {

        // Once 100 is reached a later report, such as a balance retry, cannot make the bar visible
        // again.
        if (progressBar.getProgress() == 100) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // init state
        if (!indexLoaded && !inquiryLoaded && !userRevalidated) {
            progressBar.setProgress((int) (Math.random() * 50));
        } else if (indexLoaded && inquiryLoaded && userRevalidated) {
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setProgress(
                    progressBar.getProgress() + (int) (Math.random() * (100 - progressBar.getProgress())));
        }

        Logger.d("mSmoothPgb.getProgress()=" + progressBar.getProgress());
    }

    /**
     * Lets outside callers set the bar directly, bypassing the flags; exactly 100 hides it and any
     * other value shows it. Ignored before the view exists or while the fragment is detached.
     */
    public void setLoadProgress(int progress) {
        if (getActivity() == null || progressBar == null) {
            return;
        }

        progressBar.setProgress(progress);
        if (progress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns 0 before the view has been created, the same as an unstarted bar.
     */
    public int getLoadProgress() {
        if (progressBar != null) {
            return progressBar.getProgress();
        }
        Logger.d("mSmoothPgb is null");
        return 0;
    }

    /**
     * Each handler reports its statistics event first, so a tap is counted even when the activity
     * check that follows stops the action.
     */
    private void bindClickListeners() {
        clientQqLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventStatistics.reportEvent(8);
                new QqServiceHelper().openQq(getActivity());
                // Hiding the arrow and flagging the shared account keeps the hint hidden on later
                // refreshUserInfo calls, which check isQqServiceVisited.
                vipArrow.setVisibility(View.GONE);
                OperateContext.getInstance().getAccount().setQqServiceVisited(true);
            }
        });

        headAvatarRegion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventStatistics.reportEvent(6);

                if (ActivityChecker.isUnavailable(getActivity())) {
                    return;
                }

                router.showFragment(new PersonalSettingFragment());
            }
        });

        msgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventStatistics.reportEvent(9);

                if (ActivityChecker.isUnavailable(getActivity())) {
                    return;
                }

                // The unread dot is hidden at tap time, before the list opens; the next unread
                // check in refreshUserInfo may show it again.
                msgDot.setVisibility(View.GONE);
                openMessages();
            }
        });

        giftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventStatistics.reportEvent(10);

                // Relies on indexData from a successful index load; updateSections shows this row
                // only when the gift URL is non-empty.
                router.openUrl(indexData.getGiftUrl(), ResourceFinder.getString("m4399_ope_index_gift"));
            }
        });

        siteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventStatistics.reportEvent(11);

                router.openUrl(indexData.getWebsiteUrl(), ResourceFinder.getString("m4399_ope_index_website"));
            }
        });

        moreVideoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventStatistics.reportEvent(18);

                if (ActivityChecker.isUnavailable(getActivity())) {
                    return;
                }
                router.openUrl(indexData.getMoreVideosUrl(), ResourceFinder.getString("m4399_ope_index_more_vedios"));
            }
        });

        moreGameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventStatistics.reportEvent(21);

                if (ActivityChecker.isUnavailable(getActivity())) {
                    return;
                }
                router.openUrl(indexData.getMoreGamesUrl(), ResourceFinder.getString("m4399_ope_index_more_games"));
            }
        });

        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventStatistics.reportEvent(12);

                if (ActivityChecker.isUnavailable(getActivity())) {
                    return;
                }

                router.openCouponList();
            }
        });

        gameCircleLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventStatistics.reportEvent(13);
                router.openUrl(indexData.getGameCircleUrl(), ResourceFinder.getString("m4399_ope_index_game_circle"));
            }
        });

        strategyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventStatistics.reportEvent(14);
                router.openUrl(indexData.getStrategyUrl(), ResourceFinder.getString("m4399_ope_index_strategy"));
            }
        });

        problemsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventStatistics.reportEvent(15);

                if (!ActivityChecker.isUnavailable(getActivity())) {
                    openHelpList(false);
                }
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventStatistics.reportEvent(16);

                if (!ActivityChecker.isUnavailable(getActivity())) {
                    openHelpList(true);
                }
            }
        });

        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventStatistics.reportEvent(17);

                // position maps straight into videoList because the adapter was given this same
                // list; the page opens in CustomWebActivity with the item's URL and name as
                // extras.
                String url = videoList.get(position).getUrl();
                String name = videoList.get(position).getName();
                Intent intent = new Intent(getActivity(), CustomWebActivity.class);
                intent.putExtra("custom.web.url", url);
                intent.putExtra("custom.web.title", name);
                startActivity(intent);
            }
        });

        gameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventStatistics.reportEvent(19);

                String url = gameList.get(position).getUrl();
                String name = gameList.get(position).getName();
                // Games open through the controller rather than a direct Intent; the arguments go
                // name first, then URL.
                router.openWebPage(name, url);
            }
        });
    }

    /**
     * Resolves the message-list link asynchronously, then opens the info center at that URL; the
     * returned title is not used.
     */
    private void openMessages() {
        router.loadLinkUrl(
                ApiUrls.complaintListAction,
                new AccountCenterController.LinkCallback() {
                    @Override
                    public void onLinkReady(String url, String title) {
                        router.openInfoCenter(url);
                    }
                });
    }

    /* Open problems list or feedback list. */
    private void openHelpList(final boolean feedback) {

        // Both lists resolve the same complaintAddAction link; feedback true opens it as the
        // questions page with the feedback title, false as the complaints page with the
        // common-problems title.
        router.loadLinkUrl(
                ApiUrls.complaintAddAction,
                new AccountCenterController.LinkCallback() {
                    @Override
                    public void onLinkReady(String url, String title) {
                        if (feedback) {
                            router.openQuestions(url, ResourceFinder.getString("m4399_ope_feedback"));
                        } else {
                            router.openComplaints(url,
                                    ResourceFinder.getString("m4399_ope_common_problems"));
                        }
                    }
                });
    }

    /**
     * True when detached or when the host activity is closing; the load callbacks use it to drop
     * answers that arrive too late to touch views.
     */
    private boolean isHostFinished() {
        return null == getActivity() || getActivity().isFinishing();
    }

    /**
     * Re-reads the account from OperateContext on each call, then restarts the balance inquiry and
     * the unread check before refreshing the header views.
     */
    public void refreshUserInfo() {
        account = OperateContext.getInstance().getAccount();

        queryYoubiBalance();

        stateWatcher.check(new UnreadMessageChecker.Callback() {
            @Override
            public void onResult(boolean hasUnread, MessageInfo mail) {

                if (isHostFinished()) {
                    Logger.d("IndexFragment is finished!");
                    return;
                }

                // INVISIBLE keeps the dot's space in the layout, unlike the GONE set when the
                // message row is tapped.
                if (hasUnread) {
                    msgDot.setVisibility(View.VISIBLE);
                } else {
                    msgDot.setVisibility(View.INVISIBLE);
                }
            }
        });

        settingIcon.setImageResource(ResourceFinder
                .getDrawableId("m4399_ope_index_setting_bright"));
        String nick = account.getNick(), name = account.getName();
        // The nick wins over the name; when both are empty the previous text stays.
        if (!Strings.isEmpty(nick)) {
            userName.setText(nick);
        } else if (!Strings.isEmpty(name)) {
            userName.setText(name);
        }

        // Rounds the avatar corners with a 360 radius, falls back to the default avatar when the
        // URL is empty or loading fails, and caches results in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(360))
                .showImageForEmptyUri(
                        ResourceFinder.getDrawableId("m4399_ope_avatar_default"))
                .showImageOnFail(ResourceFinder.getDrawableId("m4399_ope_avatar_default"))
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(account.getAvatarUrl(),
                userAvatar, options);

        // VIP state 0 hides the QQ service row; any other value shows it, with the arrow hint
        // until the row has been visited once.
        if (account.getVipState() == 0) {
            clientQqLayout.setVisibility(View.GONE);
        } else {
            clientQqLayout.setVisibility(View.VISIBLE);
            if (OperateContext.getInstance().getAccount().isQqServiceVisited()) {
                vipArrow.setVisibility(View.GONE);
            } else {
                vipArrow.setVisibility(View.VISIBLE);
            }
        }

        // Sets the bar to a value fixed at construction (0–49); since updateProgress returns early
        // only at exactly 100, this also lets later loads move the bar again.
        progressBar.setProgress(randomProgress);
    }

    /**
     * Drawn once per instance, so repeated refreshUserInfo calls reset the bar to the same value.
     */
    private int randomProgress = (int) (Math.random() * 50);

    private void loadIndexData() {
        // Adapters are attached before the network check, so the grids are bound even when no
        // request is made.
        videoAdapter = new VideoGridAdapter(getActivity(), videoList);
        videoGrid.setAdapter(videoAdapter);

        gameAdapter = new GameGridAdapter(getActivity(), gameList);
        gameGrid.setAdapter(gameAdapter);

        // Offline, error screen type 1 is shown and no request is made, so this call leaves
        // indexLoaded unset and the bar cannot complete from it.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            router.showNetworkError(this, 1);
            return;
        }

        // Cleared before the request so that a failed answer makes onCreateView rebuild the view
        // on its next call.
        dataLoaded = false;
        // 加载列表数据
        new ImpressionRequest(getActivity(), ApiUrls.recommendIndexUrl,
                new ImpressionRequest.ResultCallback() {

                    @Override
                    public void onResult(Result result) {

                        if (isHostFinished()) {
                            Logger.d("IndexFragment is finished!");
                            return;
                        }

                        // Any answer, success or error, counts as finished for the progress bar.
                        indexLoaded = true;
                        updateProgress();

                        // Only code 0 with data fills the screen; code 5 leads to error screen
                        // type 2 and code 2 to type 1; any other code changes nothing beyond the
                        // progress bar.
                        if (result.getCode() == 0 && null != result.getData()) {
                            dataLoaded = true;
                            // 正常情况
                            applyIndexData(result.getData());

                        } else if (result.getCode() == 5) {
                            router.showNetworkError(IndexFragment.this, 2);

                        } else if (result.getCode() == 2) {
                            router.showNetworkError(IndexFragment.this, 1);
                        }
                    }
                })
                .addDeviceParams().start();
    }

    /**
     * The lists the adapters already hold are emptied and refilled, so an earlier answer is not
     * shown twice, and updateSections then refreshes the views.
     */
    private void applyIndexData(JSONObject data) {
        videoList.clear();
        gameList.clear();
        // 视频列表，竖屏时至多 2 个
        JSONArray videos = data.optJSONArray("vedio_list");
        if (null != videos) {
            for (int i = 0; i < videos.length(); i++) {
                // Portrait keeps indices 0 and 1 and landscape keeps all, e.g. five videos give
                // two entries in portrait and five in landscape.
                if (!isPortraitScreen() || i <= 1) {
                    videoList.add(new VideoInfo(videos.optJSONObject(i)));
                }
            }
        }

        // 游戏列表，竖屏时至多 4 个
        JSONArray games = data.optJSONArray("recommend_list");
        if (null != games) {
            for (int i = 0; i < games.length(); i++) {
                // Same rule with indices 0 to 3: six games give four entries in portrait and six
                // in landscape.
                if (!isPortraitScreen() || i <= 3) {
                    gameList.add(new GameInfo(games.optJSONObject(i)));
                }
            }
        }
        // 推荐的原因
        recommendReason = data.optString("recommend_reason");

        // 公用字段
        indexData = new IndexInfo(data);

        updateSections();
    }

    /**
     * Only PORTRAIT and SENSOR_PORTRAIT count as portrait; any other configured value, reverse
     * portrait included, selects the landscape layout and uncapped lists.
     */
    private boolean isPortraitScreen() {
        return (OperateCenter.getInstance().getConfig().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                OperateCenter.getInstance().getConfig().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) ? true : false;
    }

    /**
     * Runs after each successful index answer: an empty list hides its whole region, and each
     * URL-backed entry is hidden when its URL is empty.
     */
    private void updateSections() {
        videoRegion.setVisibility(videoList.size() == 0 ? View.GONE : View.VISIBLE);
        videoAdapter.setItems(videoList);

        gameRegion.setVisibility(gameList.size() == 0 ? View.GONE : View.VISIBLE);
        gameAdapter.setItems(gameList);

        recommendReasonView.setText(recommendReason);

        if (isPortraitScreen()) {
            // In portrait the whole second row goes when both the game-circle and strategy URLs
            // are empty; otherwise each entry follows its own URL.
            if (TextUtils.isEmpty(indexData.getGameCircleUrl()) && TextUtils.isEmpty(indexData.getStrategyUrl())) {
                itemsLayout2.setVisibility(View.GONE);

            } else {
                itemsLayout2.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(indexData.getGameCircleUrl())) {
                    gameCirclePaLayout.setVisibility(View.GONE);

                } else {
                    gameCirclePaLayout.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(indexData.getStrategyUrl())) {
                    strategyPaLayout.setVisibility(View.GONE);

                } else {
                    strategyPaLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // In landscape the same two entries are toggled directly, and itemsLayout2 keeps its
            // inflated visibility.
            gameCirclePaLayout.setVisibility(TextUtils.isEmpty(indexData.getGameCircleUrl()) ? View.GONE : View.VISIBLE);

            strategyPaLayout.setVisibility(TextUtils.isEmpty(indexData.getStrategyUrl()) ? View.GONE : View.VISIBLE);
        }

        // The divider and the gift/website pair follow the same pattern; lineTwo is only ever
        // hidden here, together with the website entry.
        if (TextUtils.isEmpty(indexData.getGiftUrl()) && TextUtils.isEmpty(indexData.getWebsiteUrl())) {
            lineOne.setVisibility(View.GONE);

        } else {
            lineOne.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(indexData.getGiftUrl())) {
                giftLayout.setVisibility(View.GONE);

            } else {
                giftLayout.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(indexData.getWebsiteUrl())) {
                siteView.setVisibility(View.GONE);
                lineTwo.setVisibility(View.GONE);

            } else {
                siteView.setVisibility(View.VISIBLE);
            }
        }

        // The shortcut block is revealed only after a successful answer has configured its
        // entries.
        itemsLayout.setVisibility(View.VISIBLE);
    }

    private void queryYoubiBalance() {
        // Resetting the flag marks the balance as pending again for updateProgress; account has to
        // be set already, since its uid and username are sent.
        inquiryLoaded = false;
        loadInquiryBar(
                account.getUid(), account.getUsername(),
                OperateContext.getInstance().getChannelConfig().getChannelId(),
                new InquiryBar.InquiryListener() {
                    @Override
                    public void onInquired(boolean isOperateOk, String msg,
                                  String youbiCount) {
                        if (isHostFinished()) {
                            Logger.d("IndexFragment is finished!");
                            return;
                        }

                        inquiryLoaded = true;
                        updateProgress();

                        if (isOperateOk) {
                            // Removes every ".00", e.g. "25.00" becomes "25" while "25.50" is kept
                            // as is.
                            youbiBalance = youbiCount.replace(".00",
                                    "");
                            setYoubiBalance(youbiBalance);

                        } else {
                            // On failure the bar offers a refresh action that reruns this whole
                            // inquiry, which resets inquiryLoaded first.
                            inquiryBar
                                    .setRefreshText(new InquiryBar.RefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            queryYoubiBalance();
                                        }
                                    });
                        }
                    }

                });
    }

    /**
     * Does nothing before the bar is bound; otherwise it labels the bar and starts the inquiry,
     * whose result arrives through the listener.
     */
    public void loadInquiryBar(String uid, String username, String externalChannelId,
                               InquiryBar.InquiryListener inquiryCallback) {
        if (null != inquiryBar) {
            inquiryBar.setInquiryPrefix(ResourceFinder
                    .getString("m4399_ope_usercenter_youbi_pre_label"));
            inquiryBar.setInquirySuffix(ResourceFinder
                    .getString("m4399_ope_usercenter_youbi_unit"));

            inquiryBar.inquire(uid, username, externalChannelId, inquiryCallback);
        }
    }

    /**
     * Re-applies the same prefix and unit labels as loadInquiryBar, then shows the number.
     */
    public void setYoubiBalance(String number) {
        inquiryBar.setInquiryPrefix(ResourceFinder
                .getString("m4399_ope_usercenter_youbi_pre_label"));
        inquiryBar.setInquirySuffix(ResourceFinder
                .getString("m4399_ope_usercenter_youbi_unit"));

        if (inquiryBar != null) {
            inquiryBar.setYoubiBalance(number);
        }
    }

    /**
     * Only defers to Fragment; pending loads are not cancelled here, and their callbacks rely on
     * isHostFinished instead.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
