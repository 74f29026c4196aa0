/*
 * Shows a toast from the stored activity, text and duration when run, so the toast call can be
 * posted to run on another thread such as the UI thread.
 */
package com.arcsoft.hpay100.utils;

import android.app.Activity;
import android.widget.Toast;

class ToastRunnable implements Runnable {
	
	private final Activity activity;
	private final String message;
	private final int duration;
	
	ToastRunnable(Activity activity, String message, int duration) {
		
		this.activity = activity;
		this.message = message;
		this.duration = duration;
	}
	
	@Override
	public void run() {
		Toast.makeText(activity, message, duration).show();
	}

}
