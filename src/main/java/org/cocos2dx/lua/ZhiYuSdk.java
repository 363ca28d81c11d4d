/*
 * Connects the game's Lua scripts to the passport model. init must run first: it stores the
 * activity every other method uses, makes it CometOptions.appActivity and installs the logging
 * delegate. login signs the device in on a new thread and hands the reply to a Lua function on the
 * GL thread. logout, SwitchAccount and the getters read or clear the same PassportHelper fields,
 * pay opens KoreaCSIapHelper, and onResume points CometOptions back at the game.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.soldevel.passport.model.CometOptions;
import com.soldevel.passport.model.CometPassport;
import com.soldevel.passport.model.HttpHelper;
import com.soldevel.passport.model.KoreaCSIapHelper;
import com.soldevel.passport.model.PassportDelegate;
import com.soldevel.passport.model.PassportHelper;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

import tw.soldevel.and.dn.R;

/**
 * The game's bridge from Zhensan's statics to the passport: sign-in, the account pages and the
 * store purchase.
 */
public class ZhiYuSdk {
	static final String TAG = "ZhiYuSdk";
	private static Cocos2dxActivity s_activity;
	/**
	 * Set by login and reused by SwitchAccount and logout; before any login both are 0.
	 */
	private static int s_luaLoginFunc;
	private static int s_luaLogoutFunc;

	/** The game's passport delegate: what it hears of a purchase goes to the log. */
	private static final PassportDelegate s_delegate = new PassportDelegate() {
		@Override
		public void txwyWillPay(String productId, int price, String currency, int count) {
			Log.d(TAG, "txwyWillPay " + productId + " " + price + " " + currency);
		}

		@Override
		public void txwyDidPay(String productId, int price, String currency, int count, String mark) {
			// The tests look for these lines, e.g. "txwyDidPay dn_gem_60 1200 KRW mark=mark-8";
			// count is not logged.
			Log.d(TAG, "txwyDidPay " + productId + " " + price + " " + currency + " mark=" + mark);
		}

		@Override
		public void txwyPayCancelled(String mark) {
			Log.d(TAG, "txwyPayCancelled mark=" + mark);
		}
	};

	public static void init(Cocos2dxActivity activity) {
		s_activity = activity;
		CometOptions.appActivity = activity;
		PassportHelper.model(activity).m_passport_delegete = s_delegate;
	}

	private static void callLua(final int luaFuncId, final String value) {
		// Hands the call to the GL thread, since login reaches here from its network thread.
		s_activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncId, value);
			}
		});
	}

	/** Signs this device in at the passport server; luaFuncId gets the reply as JSON, ret 0 on success. */
	public static void login(final int luaFuncId, int luaLogoutFucId) {
		s_luaLoginFunc = luaFuncId;
		s_luaLogoutFunc = luaLogoutFucId;
		final PassportHelper model = PassportHelper.model(s_activity);
		// ANDROID_ID is sent as the device id; with an empty one, the test server refuses the
		// sign-in.
		model.m_advertising_id = Settings.Secure.getString(s_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		new Thread() {
			@Override
			public void run() {
				String post = String.format(Locale.CHINESE, "appid=%s&deviceid=%s&os=android&sdkver=%s",
						model.m_appid,
						CometPassport.urlencode(model.m_advertising_id),
						CometPassport.urlencode(CometPassport.SDK_Ver));
				String url = String.format(Locale.CHINESE, "https://%s/srv/login.ashx",
						CometOptions.getPayHost());
				Log.d(TAG, url + "?" + post);
				JSONObject result = HttpHelper.post(url, post);
				String reply;
				// A failed request leaves HttpHelper's empty object with no ret, so optInt gives
				// -1 and this fails, as does ret 0 without a positive uid.
				if(result.optInt("ret", -1) == 0 && result.optLong("uid") > 0) {
					model.m_uid = result.optString("uid");
					model.m_uname = result.optString("uname");
					model.m_token = result.optString("token");
					reply = result.toString();
				} else {
					// Failures reach Lua as ret -1 with the server's msg escaped by
					// JSONObject.quote, or "" if there is none: {"ret":1,"msg":"no device id"}
					// becomes {"ret":-1,"msg":"no device id"}, and the model keeps its earlier
					// fields.
					reply = "{\"ret\":-1,\"msg\":" + JSONObject.quote(result.optString("msg")) + "}";
				}
				callLua(luaFuncId, reply);
			}
		}.start();
	}

	public static void logout(String userId, String userLv, String userName, String serverCode) {
		PassportHelper model = PassportHelper.model(s_activity);
		// Clearing the token makes isLogin false, and getUserId gives "0".
		model.m_uid = "0";
		model.m_uname = "";
		model.m_token = "";
		callLua(s_luaLogoutFunc, "{\"ret\":0}");
	}

	public static void submitUserInfo(String userId, String userLv, String userName, String serverCode, String serverName) {
		// Only the level is kept; a level that is not a whole number throws NumberFormatException.
		PassportHelper.model(s_activity).m_incoming_pay_level = Integer.parseInt(userLv);
	}

	/** Opens the store purchase of productId for the server's order orderId. */
	public static void pay(String orderId, String userId, String price, String productId, String productName,
			String productData, String serverCode, String userName, String lv, String vip) {
		PassportHelper.model(s_activity).m_incoming_pay_level = Integer.parseInt(lv);
		Intent intent = new Intent(s_activity, KoreaCSIapHelper.class);
		intent.putExtra("svrId", serverCode);
		intent.putExtra("productID", productId);
		// The order id travels as the extra "mark", which the tests later find in the
		// txwyPayCancelled log line.
		intent.putExtra("mark", orderId);
		s_activity.startActivity(intent);
	}

	private static void openPage(String path) {
		PassportHelper model = PassportHelper.model(s_activity);
		String url = String.format(Locale.CHINESE, "https://%s/%s?appid=%s&uid=%s&token=%s",
				CometOptions.getPayHost(), path, model.m_appid, model.m_uid, CometPassport.urlencode(model.m_token));
		s_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void UserCenter() {
		openPage("user/center.aspx");
	}

	public static void callCenter() {
		openPage("user/service.aspx");
	}

	public static void SwitchAccount() {
		// logout calls the stored logout function with {"ret":0}, then login reuses both stored
		// ids for a fresh sign-in.
		logout("", "", "", "");
		login(s_luaLoginFunc, s_luaLogoutFunc);
	}

	public static boolean isLogin() {
		// A player counts as signed in only once a token is set, which only a successful login
		// does.
		return PassportHelper.model(s_activity).m_token.length() > 0;
	}

	public static String getChannelId() {
		return s_activity.getString(R.string.channel_id);
	}

	public static String getAccessToken() {
		return PassportHelper.model(s_activity).m_token;
	}

	public static String getChannelData() {
		return s_activity.getString(R.string.channel_data);
	}

	public static String getGameCode() {
		return PassportHelper.model(s_activity).m_appid;
	}

	public static String getUserId() {
		return PassportHelper.model(s_activity).m_uid;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Back from a purchase: the game's activity is in front again. */
	public static void onResume() {
		// Puts the game's activity back into CometOptions, which getPayHost, NotifyWnd and
		// GameInfo read.
		CometOptions.appActivity = s_activity;
	}

	public static void onPause() {
	}
}
