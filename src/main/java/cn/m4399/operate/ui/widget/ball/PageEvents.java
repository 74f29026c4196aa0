package cn.m4399.operate.ui.widget.ball;

import cn.m4399.operate.data.OperateContext;

/**
 * Events of the SDK's pages that end a stay on them (the user center's index left by Back or its
 * close button, its message page destroyed, the activation page destroyed): each shows the assist
 * logo again, hidden while the page was open.
 */
public class PageEvents {

    public void restoreLogo() {
        OperateContext.getInstance().getChannel().restore();
    }

    public void onBackPressed() {
        restoreLogo();
    }

    public void onActivityDestroy() {
        restoreLogo();
    }

    public void onCenterClosed() {
        restoreLogo();
    }
}
