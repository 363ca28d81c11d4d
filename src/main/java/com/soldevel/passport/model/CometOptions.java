package com.soldevel.passport.model;

import android.app.Activity;

import java.util.Locale;

import tw.soldevel.and.dn.R;

public class CometOptions {
	/** The activity in front: the game's, or KoreaCSIapHelper while a purchase is open. */
	public static Activity appActivity = null;
	public static Locale lang = Locale.KOREAN;

	/** The passport and pay server, from the setting pay_host. */
	public static String getPayHost() {
		return appActivity.getString(R.string.pay_host);
	}
}
