/*
 * Sets the SDK's config, then builds a vertical column of buttons, one for each public
 * OperateCenter call. Each button's click listener makes its call with a listener that only prints
 * the callback's arguments through print. setConfig runs in onCreate before any button exists, so
 * every call made from a button sees that config. The buttons map keeps the order in which they
 * were added, so a driver can look a button up by its label and click it.
 */
package cn.m4399.example;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

/**
 * The example game: it sets the SDK's config and offers the public calls from buttons, printing
 * every callback.
 */
public class GameActivity extends FragmentActivity {

    /** The buttons by label, in the order they are offered. */
    public final Map<String, Button> buttons = new LinkedHashMap<>();

    /**
     * Every button calls through this one instance, fetched once when the activity is constructed.
     */
    private final OperateCenter center = OperateCenter.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The layout becomes the content view first; add then appends each button to it, in order.
        setContentView(layout);
        center.setConfig(new OperateCenterConfig.Builder(this)
                .setGameKey("40027")
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setSupportExcess(true)
                .setPopWinPosition(OperateCenterConfig.PopWinPosition.POS_LEFT)
                .build());

        // Besides the init result, this listener has the logout and account-switch callbacks, so
        // those are printed as well.
        add(layout, "init", v -> center.init(this, new OperateCenter.OnInitGloabListener() {
            @Override
            public void onInitFinished(boolean success, User account) {
                print("onInitFinished(" + success + ", " + account + ")");
            }

            @Override
            public void onUserAccountLogout(boolean isSwitch, int uid) {
                print("onUserAccountLogout(" + isSwitch + ", " + uid + ")");
            }

            @Override
            public void onSwitchUserAccountFinished(boolean success, User newUser) {
                print("onSwitchUserAccountFinished(" + success + ", " + newUser + ")");
            }
        }));
        add(layout, "login", v -> center.login(this, (hasLogin, code, user) ->
                print("onLoginFinished(" + hasLogin + ", " + code + ", " + user + ")")));
        add(layout, "recharge", v -> center.recharge(this, 30, "gold", "30 gold coins",
                (ok, code, message) -> print("onRechargeFinished(" + ok + ", " + code + ", " + message + ")")));
        add(layout, "check update", v -> center.doCheck(this, info -> print("onCheckResponse("
                + info.getResultCode() + ", " + info.getVersionName() + ", " + info.getResultMsg() + ")")));
        add(layout, "download update", v -> center.doDownload(this, new OperateCenter.OnDownloadListener() {
            @Override
            public void onDownloadStart() {
                print("onDownloadStart()");
            }

            @Override
            public void onDownloadProgress(long totalSize, long loadedSize) {
                // Only the report where loaded equals total is printed. With a total of 1000, a
                // report of 400 prints nothing and a report of 1000 prints, which keeps
                // chunk-by-chunk progress out of the output.
                if (loadedSize == totalSize) {
                    print("onDownloadProgress(" + totalSize + ", " + loadedSize + ")");
                }
            }

            @Override
            public void onDownloadSuccess() {
                print("onDownloadSuccess()");
            }

            @Override
            public void onDownloadFail(int errCode, String errMessage) {
                print("onDownloadFail(" + errCode + ", " + errMessage + ")");
            }
        }));
        add(layout, "bind phone", v -> center.bindPhone(this, (code, message) ->
                print("onPhoneBindResult(" + code + ", " + message + ")")));
        add(layout, "bind state", v -> center.checkBindPhoneState((state, message) ->
                print("onCheckPhoneBindState(" + state + ", " + message + ")")));
        // Whether or not quitting is allowed, the answer is only printed; nothing here closes the
        // activity.
        add(layout, "quit", v -> center.shouldQuitGame(this, canQuit -> print("onQuitGame(" + canQuit + ")")));
    }

    private void add(LinearLayout layout, String label, View.OnClickListener action) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(action);
        layout.addView(button);
        // If a label were used twice, both buttons would stay in the layout, but the map would
        // keep only the later button at the first label's position.
        buttons.put(label, button);
    }

    static void print(String line) {
        // The "[game]" prefix sets the game's lines apart from the rest of the output. The method
        // is static, so code outside the activity can print in the same form.
        System.out.println("[game] " + line);
    }
}
