// Stand-in for the Party Track tracker: each call is logged, nothing is sent.
package it.partytrack.sdk;

import android.util.Log;

public class Track {
	public static void payment(String productId, int price, String currency, int count) {
		Log.i("Track", "payment " + productId + " " + price + " " + currency + " " + count);
	}
}
