// Stand-in for the TyrantDB game tracker: each call is logged, nothing is sent.
package com.xindong.tyrantdb;

import android.util.Log;

public class TyrantdbGameTracker {
	public static void onChargeOnlySuccess(String orderId, String productId, long amount, String currency,
			long virtualCurrency, String payment) {
		Log.i("TyrantdbGameTracker", "onChargeOnlySuccess " + orderId + " " + productId + " " + amount + " " + currency);
	}
}
