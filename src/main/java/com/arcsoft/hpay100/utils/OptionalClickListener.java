/*
 * Calls the wrapped dialog listener if one is set, and only dismisses the dialog when none is set,
 * so a given listener must dismiss the dialog itself.
 */
package com.arcsoft.hpay100.utils;

import android.content.DialogInterface;

class OptionalClickListener implements DialogInterface.OnClickListener {
	
	private final DialogInterface.OnClickListener listener;

	OptionalClickListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (listener != null) {
			listener.onClick(dialog, which);
		} else {
			dialog.dismiss();
		}
	}

}
