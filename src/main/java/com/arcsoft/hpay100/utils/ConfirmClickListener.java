/*
 * Forwards a click on a dialog button to the builder's positive listener as BUTTON_POSITIVE for
 * the bound dialog. HPayDialogBuilder.create attaches it, and the listener field is read at click
 * time rather than copied.
 */
package com.arcsoft.hpay100.utils;

import android.content.DialogInterface;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

	final HPayDialogBuilder builder;
	private final HPayCustomDialog dialog;

	ConfirmClickListener(final HPayDialogBuilder builder, HPayCustomDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;

	}

	
	@Override
	public void onClick(View v) {
		builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	}

}
