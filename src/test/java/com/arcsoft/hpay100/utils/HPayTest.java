/*
 * Checks the dialogs HPayDialogBuilder creates and the text rules of HPayPhoneUtils under
 * Robolectric; the base class supplies the game activity. Each dialog test builds from a layout
 * resource and reads views by R.id. The shared listener stores the which value of the latest
 * button click in clicked, and tests compare it with the DialogInterface button constants. The
 * phone tests set device model, maker and line number through shadows and check the returned
 * strings.
 */
package com.arcsoft.hpay100.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.R;
import cn.m4399.testing.SdkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HPayTest extends SdkTestBase {

    /**
     * Starts at 0, which is neither BUTTON_POSITIVE (-1) nor BUTTON_NEGATIVE (-2), so a click that
     * calls no listener stays visible.
     */
    private final int[] clicked = {0};
    private final DialogInterface.OnClickListener listener = (dialog, which) -> clicked[0] = which;

    /**
     * findViewById's generic return is taken as TextView, which also covers buttons.
     */
    private static TextView view(HPayCustomDialog d, int id) {
        return d.findViewById(id);
    }

    @Test
    public void createSetsTextsAndListeners() {
        HPayCustomDialog d = new HPayDialogBuilder(game).setTitle("T").setMessage("M")
                .setPositiveButton("Yes", listener).setNegativeButton("No", listener)
                .create(R.layout.hpay_dialog_confirm);
        assertEquals("T", view(d, R.id.hpay_tv_rt_title).getText().toString());
        assertEquals("M", view(d, R.id.hpay_tv_rt_context).getText().toString());
        // The positive text lands on hpay_btn_rt_cancel, and that view reports BUTTON_POSITIVE,
        // while hpay_btn_rt_ok reports BUTTON_NEGATIVE; go by these asserts, not the ids.
        assertEquals("Yes", view(d, R.id.hpay_btn_rt_cancel).getText().toString());
        view(d, R.id.hpay_btn_rt_cancel).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
        view(d, R.id.hpay_btn_rt_ok).performClick();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, clicked[0]);
    }

    @Test
    public void createHidesAndClearsUnsetParts() {
        // With nothing set, both buttons and both texts are GONE, and the title text is empty.
        HPayCustomDialog d = new HPayDialogBuilder(game).create(R.layout.hpay_dialog_confirm);
        for (int id : new int[] {R.id.hpay_btn_rt_cancel, R.id.hpay_btn_rt_ok,
                R.id.hpay_tv_rt_title, R.id.hpay_tv_rt_context}) {
            assertEquals(View.GONE, view(d, id).getVisibility());
        }
        assertEquals("", view(d, R.id.hpay_tv_rt_title).getText().toString());
    }

    @Test
    public void createWithMessageShowsCustomViewOnlyWithoutMessage() {
        View custom = new View(game);
        HPayCustomDialog d = new HPayDialogBuilder(game).setCustomView(custom)
                .setNegativeButton("No", listener).createWithMessage(R.layout.hpay_dialog_message);
        LinearLayout content = d.findViewById(R.id.hpay_content);
        // With no message, the content layout holds the custom view as its only child, and the
        // unset positive button is GONE.
        assertEquals(1, content.getChildCount());
        assertSame(custom, content.getChildAt(0));
        assertEquals(View.GONE, view(d, R.id.hpay_positiveButton).getVisibility());
        view(d, R.id.hpay_negativeButton).performClick();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, clicked[0]);

        d = new HPayDialogBuilder(game).setCustomView(new View(game)).setMessage("M")
                .createWithMessage(R.layout.hpay_dialog_message);
        assertEquals("M", view(d, R.id.hpay_message).getText().toString());
        // Given a message as well, the message view sits first in content.
        assertSame(view(d, R.id.hpay_message), ((LinearLayout) d.findViewById(R.id.hpay_content)).getChildAt(0));
    }

    @Test
    public void serviceDialogNumberStartsDialer() {
        HPayCustomDialog d = new HPayDialogBuilder(game).setPositiveButton("Yes", listener)
                .createServiceDialog(R.layout.hpay_dialog_service);
        String phone = game.getString(R.string.hpay_kf_phone);
        // The number comes from hpay_kf_phone, and the unset negative button is hidden.
        assertEquals(phone, view(d, R.id.hpay_dd_tv_kfrx_phone).getText().toString());
        assertEquals(View.GONE, view(d, R.id.hpay_negativeButton).getVisibility());
        View root = (View) view(d, R.id.hpay_dd_tv_title).getParent();
        // The title's parent gets its width set to the hpay_dialog_width_dimen dimension, cast to
        // int.
        assertEquals((int) game.getResources().getDimension(R.dimen.hpay_dialog_width_dimen),
                root.getLayoutParams().width);
        view(d, R.id.hpay_dd_tv_kfrx_phone).performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Clicking the number starts ACTION_DIAL with a tel: URI of that number.
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:" + phone, intent.getDataString());
    }

    @Test
    public void phoneUtilsRules() {
        ShadowBuild.setModel("Nexus 5");
        // The model is URL-encoded, so its space becomes a plus; likewise the maker's & becomes
        // %26.
        assertEquals("Nexus+5", HPayPhoneUtils.getPhoneModel());
        ShadowBuild.setManufacturer("UNKNOWN");
        // A maker of UNKNOWN gives an empty string.
        assertEquals("", HPayPhoneUtils.getFirm());
        ShadowBuild.setManufacturer("A&B");
        assertEquals("A%26B", HPayPhoneUtils.getFirm());
        shadowOf(game.getSystemService(TelephonyManager.class)).setLine1Number("00001234");
        // Line number 00001234 yields an empty string, while 13800138000 comes back unchanged.
        assertEquals("", HPayPhoneUtils.getPhoneNum(game));
        shadowOf(game.getSystemService(TelephonyManager.class)).setLine1Number("13800138000");
        assertEquals("13800138000", HPayPhoneUtils.getPhoneNum(game));
    }
}
