package cn.m4399.operate.ui.widget.ball;

import android.app.Activity;
import android.view.ViewGroup;

import cn.m4399.operate.OperateCenter;

/**
 * Shows the floating assist logo ({@link AssistView}) over the game's Activity, and hides it
 * while the user center is open. The logo keeps its docked position from one Activity to the
 * next.
 */
public class AssistChannel {

    private AssistView.Position position;
    private AssistView view;

    /** Takes the logo's starting edge from the game's config. */
    public void create() {
        position = new AssistView.Position(OperateCenter.getInstance().getConfig().getPopWinPosition());
    }

    /** Lays the logo over the Activity's content, moving it from an earlier Activity. */
    public void show(Activity activity) {
        if (view != null && view.getContext() == activity) {
            view.showLogo();
            return;
        }
        destroy();
        view = new AssistView(activity, position);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
    }

    public void hide() {
        if (view != null) {
            view.hideLogo();
        }
    }

    /** Shows the hidden logo again. */
    void restore() {
        if (view != null) {
            view.showLogo();
        }
    }

    /** Takes the logo off its Activity. */
    public void destroy() {
        if (view != null) {
            view.cancelPendingTasks();
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            view = null;
        }
    }
}
