// Stand-in for the AnySDK framework's PluginWrapper: no plugins are loaded; each call is logged.
package com.anysdk.framework;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PluginWrapper {
	static final String TAG = "PluginWrapper";

	public static void init(Context context) {
		Log.i(TAG, "init " + context.getClass().getName());
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	public static void onResume() {
		Log.i(TAG, "onResume");
	}

	public static void onPause() {
		Log.i(TAG, "onPause");
	}

	public static void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent " + intent);
	}
}
