package com.soldevel.passport.model;

import tw.soldevel.and.dn.R;

/**
 * The store app and the trackers' ids of a game, from the settings in res/values.
 * An appid other than the game's has none.
 */
public class GameInfo {
	private static String get(String appid, int setting) {
		PassportHelper model = PassportHelper.model(CometOptions.appActivity);
		return appid.equals(model.m_appid) ? CometOptions.appActivity.getString(setting) : "";
	}

	/** The store's app id and the pay key. */
	public static String[] getKoreaCSAppid(String appid) {
		return new String[] { get(appid, R.string.korea_cs_appid), get(appid, R.string.korea_cs_paykey) };
	}

	public static String getParty(String appid) {
		String id = get(appid, R.string.party_id);
		return id.length() > 0 ? id : null;
	}

	public static String getTyrant(String appid) {
		return get(appid, R.string.tyrant_id);
	}

	public static String getMetaps(String appid) {
		return get(appid, R.string.metaps_id);
	}

	public static String geAFId(String appid) {
		return get(appid, R.string.af_id);
	}
}
