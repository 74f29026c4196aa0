/*
 * Wraps an optional dialog click listener and dismisses the dialog first in both branches, so a
 * wrapped listener always receives an already dismissed dialog.
 */
package com.arcsoft.hpay100.utils;

import android.content.DialogInterface;

class DismissingClickListener implements DialogInterface.OnClickListener {
	
	private final DialogInterface.OnClickListener listener;

	DismissingClickListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (listener != null) {
			dialog.dismiss();
			listener.onClick(dialog, which);
		} else {
			dialog.dismiss();
		}
	}
}
