package com.soldevel.passport.model;

import android.content.Context;

import tw.soldevel.and.dn.R;

/**
 * The passport model: the game's appid, the signed-in player and the purchase under way.
 */
public class PassportHelper {
	private static PassportHelper s_model = null;

	public String m_appid;
	public String m_uid = "0";
	public String m_uname = "";
	public String m_token = "";
	public String m_mark = "";
	public String m_advertising_id = "";
	public int m_incoming_pay_level = 0;
	public PassportDelegate m_passport_delegete = null;

	public static synchronized PassportHelper model(Context ctx) {
		if(s_model == null) {
			s_model = new PassportHelper();
			s_model.m_appid = ctx.getString(R.string.game_code);
		}
		return s_model;
	}
}
