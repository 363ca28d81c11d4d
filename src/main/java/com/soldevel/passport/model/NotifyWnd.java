package com.soldevel.passport.model;

import android.widget.Toast;

public class NotifyWnd {
	/** Shows the message over the activity in front. Call it on the UI thread. */
	public static void show(String msg) {
		Toast.makeText(CometOptions.appActivity, msg, Toast.LENGTH_LONG).show();
	}
}
