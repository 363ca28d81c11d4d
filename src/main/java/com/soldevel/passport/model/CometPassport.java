/*
 * Holds the SDK version sent at sign-in, URL-encodes form values and passes a cancelled purchase's
 * mark to the game's delegate.
 */
package com.soldevel.passport.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CometPassport {
	public static final String SDK_Ver = "1.0";
	private static final CometPassport s_passport = new CometPassport();

	public static CometPassport model() {
		return s_passport;
	}

	public static String urlencode(String s) {
		try {
			// A null value encodes as an empty string.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public void passportPayCancelled(String mark) {
		PassportHelper.model(CometOptions.appActivity).m_passport_delegete.txwyPayCancelled(mark);
	}
}
