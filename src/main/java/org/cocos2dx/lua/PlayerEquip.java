/*
 * Reads SIM, cell, Wi-Fi and package values, asking the telephony or Wi-Fi service afresh on each
 * call, so nothing is cached between calls.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

/**
 * Reads the device's SIM, cell, Wi-Fi and package facts for the game's Lua scripts.
 */
public class PlayerEquip {
	private final Context m_ctx;

	public PlayerEquip(Context ctx) {
		// Keeps the application's context, so a long-lived instance does not hold on to the
		// activity it was made from.
		m_ctx = ctx.getApplicationContext();
	}

	private TelephonyManager phone() {
		return (TelephonyManager) m_ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private WifiManager wifi() {
		return (WifiManager) m_ctx.getSystemService(Context.WIFI_SERVICE);
	}

	public String getImsi() {
		return phone().getSubscriberId();
	}

	public String getImei() {
		return phone().getDeviceId();
	}

	/** The SIM serial number (ICCID). */
	public String getPhoneSeqNumber() {
		return phone().getSimSerialNumber();
	}

	public String getLocalMacAddress() {
		return wifi().getConnectionInfo().getMacAddress();
	}

	public String getSSID() {
		return wifi().getConnectionInfo().getSSID();
	}

	private GsmCellLocation cell() {
		CellLocation location = phone().getCellLocation();
		// A null or non-GSM location gives a fresh GsmCellLocation, whose cid and lac are -1, so
		// getCellId and getLac then return "-1".
		return location instanceof GsmCellLocation ? (GsmCellLocation) location : new GsmCellLocation();
	}

	public String getCellId() {
		return cell().getCid() + "";
	}

	public String getLac() {
		return cell().getLac() + "";
	}

	/** The network operator is the MCC (three digits) followed by the MNC. */
	public String getMcc() {
		String operator = phone().getNetworkOperator();
		// Example: "45008" gives MCC "450" here and "08" from getMnc; an operator of three
		// characters or fewer gives "" from both.
		return operator.length() > 3 ? operator.substring(0, 3) : "";
	}

	public String getMnc() {
		String operator = phone().getNetworkOperator();
		return operator.length() > 3 ? operator.substring(3) : "";
	}

	public int getVersionCode(Context ctx) {
		try {
			// Uses the passed context, not m_ctx; a package the manager cannot find gives 0.
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
