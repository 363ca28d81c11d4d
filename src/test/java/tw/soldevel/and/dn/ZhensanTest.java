/*
 * Launches the game through AppHost and checks Zhensan's side of it. The checks cover the
 * screen-on flag, the SDK set-up that leaves CometOptions.appActivity and the passport delegate in
 * place, and the lifecycle calls logged under PluginWrapper. They also cover the device and
 * network queries, whose values come from Robolectric shadows set up in each test.
 */
package tw.soldevel.and.dn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.WindowManager;

import com.soldevel.passport.model.CometOptions;
import com.soldevel.passport.model.PassportHelper;

import org.cocos2dx.lua.Zhensan;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ZhensanTest {
	@Test
	public void launchKeepsTheScreenOnAndHandsTheLifecycleOn() throws Exception {
		ActivityController<? extends Activity> game = AppHost.launch();
		Activity activity = game.get();
		assertSame(Zhensan.m_instance, activity);
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertSame(activity, CometOptions.appActivity);
		assertTrue(PassportHelper.model(activity).m_passport_delegete != null);

		// Cleared so that the assertSame below proves the pause and resume put the activity back.
		CometOptions.appActivity = null;
		Intent request = new Intent("pick");
		activity.startActivityForResult(request, 7);
		// RESULT_OK is -1, which is why the log line expected below reads "onActivityResult 7 -1".
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		game.pause().resume().newIntent(new Intent("again"));
		assertSame(activity, CometOptions.appActivity);
		for (String call : new String[] { "init", "onActivityResult 7 -1", "onPause", "onResume", "onNewIntent" }) {
			assertTrue(call, AppHost.logged("PluginWrapper", call));
		}
	}

	@Test
	public void initSdkReinitsTheSdk() throws Exception {
		Activity activity = AppHost.launch().get();
		// Cleared first, so only initSdk can have set it again.
		CometOptions.appActivity = null;
		Zhensan.initSdk();
		assertSame(activity, CometOptions.appActivity);
	}

	@Test
	public void deviceQueriesAnswerWhatTheDeviceHolds() throws Exception {
		Activity activity = AppHost.launch().get();
		// The telephony queries below require READ_PHONE_STATE.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSubscriberId("450081234567890");
		shadowOf(phone).setDeviceId("356938035643809");
		shadowOf(phone).setSimSerialNumber("8982300412345678901");
		// "45008" splits into MCC "450", the first three digits, and MNC "08", the rest.
		shadowOf(phone).setNetworkOperator("45008");
		GsmCellLocation cell = new GsmCellLocation();
		// setLacAndCid takes the LAC first: lac 4321, cid 98765.
		cell.setLacAndCid(4321, 98765);
		shadowOf(phone).setCellLocation(cell);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:1a:11:f0:33:44");
		shadowOf(wifi).setSSID("home");
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		assertEquals("450081234567890", Zhensan.static_getPlayerImsi());
		assertEquals("356938035643809", Zhensan.static_getPlayerImei());
		// The UDID is expected to be the IMEI set above.
		assertEquals("356938035643809", Zhensan.static_getUDID());
		assertEquals("8982300412345678901", Zhensan.static_getICCID());
		assertEquals("450", Zhensan.static_getMcc());
		assertEquals("08", Zhensan.static_getMnc());
		assertEquals("98765", Zhensan.static_getCellId());
		assertEquals("4321", Zhensan.static_getLac());
		assertEquals("02:1a:11:f0:33:44", Zhensan.static_getLocalMacAddress());
		// Uses contains, not equals, since WifiInfo may wrap a UTF-8 SSID in double quotes.
		assertTrue(Zhensan.static_getSSID().contains("home"));
		// "12" is expected to be the versionCode of the app under test, the same for both queries.
		assertEquals("12", Zhensan.static_getAppVersionCode());
		assertEquals("12", Zhensan.static_getClientVer());
	}

	@Test
	public void phoneNetTypeTellsTheNetworksApart() throws Exception {
		Activity activity = AppHost.launch().get();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		Object[][] cases = {
				{ ConnectivityManager.TYPE_WIFI, 0, "WIFI" },
				{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "2G" },
				{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, "3G" },
				{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "4G" },
		};
		for (Object[] c : cases) {
			// Each case sets a connected network of the given type and subtype; the mobile
			// subtypes EDGE, HSPA and LTE should come back as 2G, 3G and 4G.
			shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					(Integer) c[0], (Integer) c[1], true, NetworkInfo.State.CONNECTED));
			assertEquals(c[2], Zhensan.static_getPhoneNetType());
		}
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("", Zhensan.static_getPhoneNetType());
	}
}
