/*
 * Forwards a click to the builder's positive listener as BUTTON_POSITIVE for the bound dialog.
 * createServiceDialog attaches it, and the listener field is read at click time, not copied.
 */
package com.arcsoft.hpay100.utils;

import android.content.DialogInterface;
import android.view.View;

class PositiveClickListener implements View.OnClickListener {

	final HPayDialogBuilder builder;
	private final HPayCustomDialog dialog;

	PositiveClickListener(final HPayDialogBuilder builder,
			HPayCustomDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;

	}

	@Override
	public void onClick(View v) {
		builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	}

}
