/*
 * Forwards a click to the builder's negative listener as BUTTON_NEGATIVE for the bound dialog.
 * createWithMessage attaches it, and the listener field is read at click time, not copied.
 */
package com.arcsoft.hpay100.utils;

import android.content.DialogInterface;
import android.view.View;

class MessageNegativeListener implements View.OnClickListener{

	final HPayDialogBuilder builder;
	private final HPayCustomDialog dialog;

	MessageNegativeListener(final HPayDialogBuilder builder,
			HPayCustomDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;

	}

	@Override
	public void onClick(View v) {
		builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}

}
