// Stand-in for the AppsFlyer tracker's static API: each call is logged, nothing is sent.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	static final String TAG = "AppsFlyerLib";

	public static void setAppsFlyerKey(String key) {
		Log.i(TAG, "setAppsFlyerKey " + key);
	}

	public static void sendTracking(Context context) {
		Log.i(TAG, "sendTracking");
	}

	public static void setCurrencyCode(String currency) {
		Log.i(TAG, "setCurrencyCode " + currency);
	}

	public static void sendTrackingWithEvent(Context context, String event, String value) {
		Log.i(TAG, "sendTrackingWithEvent " + event + " " + value);
	}
}
