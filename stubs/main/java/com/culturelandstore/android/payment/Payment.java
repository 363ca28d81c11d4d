// Stand-in for the Culture Land store payment SDK: sign-in, a small product catalogue and a
// payment window that answers unpaid (a failure, then the window closes). Only a test's own call
// of setPaidForTest(true) makes it pay. Callbacks carry JSON with retCode "0000" on success.
package com.culturelandstore.android.payment;

import android.app.Activity;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment {
	static final String TAG = "Payment";
	/** The store's products: code, name, price in KRW. */
	private static final String[][] CATALOGUE = {
			{ "dn_gem_60", "60 Gems", "1200" },
			{ "dn_gem_330", "330 Gems", "5900" },
	};
	private static boolean s_signedIn = false;
	private static boolean s_paid = false;
	private callBackListener m_listener;
	private boolean m_testMode = false;

	public Payment(Activity activity) {
	}

	/** For tests only: whether the payment window pays. */
	public static void setPaidForTest(boolean paid) {
		s_paid = paid;
	}

	public void setTestMode(boolean testMode) {
		m_testMode = testMode;
	}

	public void addcallBackListener(callBackListener listener) {
		m_listener = listener;
	}

	public boolean isLogin() {
		return s_signedIn;
	}

	public void auth(String appId) {
		s_signedIn = true;
		m_listener.signInCallBack(reply("0000", null).toString());
	}

	public void getProducts(String appId) {
		try {
			JSONArray products = new JSONArray();
			for (String[] p : CATALOGUE) {
				products.put(new JSONObject().put("code", p[0]).put("name", p[1]).put("price", Integer.parseInt(p[2])));
			}
			m_listener.productsCallBack(reply("0000", products).toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public void pay(String payKey, String option, String productCode, String appId, String payType,
			String phone, String controlCode, String packageName) {
		Log.i(TAG, "pay " + productCode + " app " + appId + (m_testMode ? " (test mode)" : ""));
		m_listener.openCallBack();
		try {
			if (s_paid) {
				m_listener.paymentCallBack(reply("0000",
						new JSONObject().put("controlCode", controlCode).put("code", productCode)).toString());
			} else {
				m_listener.paymentCallBack(reply("9999", null).put("errorMessage", "not paid").toString());
				m_listener.closeCallBack("");
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static JSONObject reply(String retCode, Object data) {
		try {
			return new JSONObject().put("retCode", retCode).putOpt("data", data);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
