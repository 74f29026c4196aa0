/*
 * Forwards a click on a dialog button to the builder's negative listener as BUTTON_NEGATIVE for
 * the bound dialog. HPayDialogBuilder.create attaches it, and the listener field is read at click
 * time rather than copied.
 */
package com.arcsoft.hpay100.utils;

import android.content.DialogInterface;
import android.view.View;

class CancelClickListener implements View.OnClickListener {

	final HPayDialogBuilder builder;
	private final HPayCustomDialog dialog;

	CancelClickListener(final HPayDialogBuilder builder,
			HPayCustomDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;

	}

	@Override
	public void onClick(View v) {
		builder.negativeListener.onClick(dialog,
				DialogInterface.BUTTON_NEGATIVE);
	}
}
