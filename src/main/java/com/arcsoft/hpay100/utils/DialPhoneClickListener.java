/*
 * Opens the phone dialer prefilled with the customer-service number from HPayRes when the
 * underlined number in the service dialog is clicked.
 */
package com.arcsoft.hpay100.utils;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class DialPhoneClickListener implements View.OnClickListener {
	final HPayDialogBuilder builder;

	DialPhoneClickListener(final HPayDialogBuilder builder) {
		this.builder = builder;
	}

	@Override
	public void onClick(View v) {
		//拨打客服电话
        String phoneNum = HPayRes.getKfPhone(builder.context.getApplicationContext());
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + phoneNum));
        // The builder's context need not be an Activity, and starting an activity from a
        // non-Activity context requires NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.context.startActivity(intent);
	}

}
