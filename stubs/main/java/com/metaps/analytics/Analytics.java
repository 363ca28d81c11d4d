// Stand-in for the Metaps analytics tracker: each call is logged, nothing is sent.
package com.metaps.analytics;

import android.util.Log;

public class Analytics {
	public static void trackPurchase(String productId, int price, String currency) {
		Log.i("Analytics", "trackPurchase " + productId + " " + price + " " + currency);
	}
}
