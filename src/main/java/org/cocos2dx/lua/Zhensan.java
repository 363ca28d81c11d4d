/*
 * Cocos2d-x activity that, in onCreate, stores itself in a static field, builds a PlayerEquip,
 * reads the app's version code, starts PluginWrapper and ZhiYuSdk, and keeps the screen on. Its
 * static methods are entry points that forward to ZhiYuSdk, to equip or to Android system
 * services. Lifecycle callbacks are passed on to PluginWrapper and, except onNewIntent, to
 * ZhiYuSdk. Static methods that use m_instance or equip need onCreate to have run first.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.anysdk.framework.PluginWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Zhensan extends Cocos2dxActivity{

	/**
	 * Set in onCreate and read by the static methods that need a Context or the UI thread; until
	 * then it is null and those calls throw NullPointerException.
	 */
	public static Zhensan m_instance;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// m_instance and equip are assigned before any SDK init, so static helpers that rely on
		// them work from this point on.
		m_instance=this;
		equip=new PlayerEquip(this);
		// Fills gameVersion, which static_getClientVer returns; if the package lookup fails, the
		// default of 1 stays.
		initVersion();
//		初始化anysdk插件
		PluginWrapper.init(m_instance);
		// The same init can be repeated later through initSdk, which posts it to the UI thread.
		ZhiYuSdk.init(this);
		// Flag and mask are the same bit, so only FLAG_KEEP_SCREEN_ON is changed on this window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
         		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

//	初始化sdk
	public static void initSdk(){
		
		// runOnUiThread runs the Runnable at once if called on the UI thread, otherwise queues it
		// there.
		m_instance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				
				ZhiYuSdk.init(m_instance);
			}
		});		
		
	}
	
	/**
	 * This method and the other plain forwarders run on the caller's thread, unlike initSdk and
	 * pay.
	 */
	public static void login(int luaFuncId,int luaLogoutFucId){
		ZhiYuSdk.login(luaFuncId,luaLogoutFucId);
	}
	
	public static void logout(String userId,String userLv,String userName,String serverCode){
		ZhiYuSdk.logout(userId,userLv,userName,serverCode);
	}

    public static void submitUserInfo(String userId,String userLv,String userName,String serverCode,String serverName){
        ZhiYuSdk.submitUserInfo(userId, userLv, userName, serverCode, serverName);
    }

	/**
	 * Parameters are final because the anonymous Runnable captures them; the SDK pay call runs
	 * later on the UI thread, so this method can return before it happens.
	 */
	public static void pay(final String orderId,final String userId,final String price,final String productId, final String productName,final String productData,final String serverCode,final String userName,final String lv,final String vip){
		m_instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				ZhiYuSdk.pay(orderId,userId,price,productId,productName,productData,serverCode,userName,lv,vip);
				
			}
		});
	}
	
	public static void UserCenter(){
		ZhiYuSdk.UserCenter();
	}
	
	public static void SwitchAccount(){
		ZhiYuSdk.SwitchAccount();
	}

	public static void callCenter(){
		ZhiYuSdk.callCenter();
	}
	
	public static boolean isLogin(){
		return ZhiYuSdk.isLogin();
	}
	
	public static String getChannelId(){
		return ZhiYuSdk.getChannelId();
	}

	
    public static String getAccessToken(){
        return ZhiYuSdk.getAccessToken();
    }
    
    public static String getChannelData(){
        return ZhiYuSdk.getChannelData();
    }
    
    public static String getGameCode(){
        return ZhiYuSdk.getGameCode();
    }
    
	public static String getUserId_2() {
		return ZhiYuSdk.getUserId();
	}
	
//	重载
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The superclass handles the result first, then PluginWrapper, then ZhiYuSdk.
		super.onActivityResult(requestCode, resultCode, data);
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
		ZhiYuSdk.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		PluginWrapper.onResume();
		ZhiYuSdk.onResume();
	}

	@Override
	public void onPause() {
		// Here PluginWrapper is told before super.onPause and ZhiYuSdk after it, whereas onResume
		// notifies both after super.
		PluginWrapper.onPause();
		super.onPause();
		ZhiYuSdk.onPause();
	}
	
//		重载函数，当新的Intent传递到此Activity时调用此函数
	@Override
	protected void onNewIntent(Intent intent) {
		// Only PluginWrapper receives new intents; ZhiYuSdk is not called here.
		PluginWrapper.onNewIntent(intent);
		super.onNewIntent(intent);
	}
	

	
	
	//获取客户端版本号
	private static int gameVersion = 1;
	/**
	 * Reads this app's own package info; on NameNotFoundException the trace is printed and
	 * gameVersion keeps its previous value.
	 */
	public void initVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			gameVersion = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}
	}



//	获取手机设备、ID等信息

	public static String static_getPlayerImsi(){
		return equip.getImsi();
	}

	public static String static_getPlayerImei(){
		return equip.getImei();
	}

	/**
	 * A fixed string is returned; no device lookup is done.
	 */
	public static String static_getPhoneNumber(){
		return "000000000";
	}

	public static String static_getLocalMacAddress(){
		return equip.getLocalMacAddress();
	}

	public static String static_getSSID(){
		return equip.getSSID();
	}

	public static String static_getCellId(){

		return equip.getCellId();
	}

	public static String static_getLac(){

		return equip.getLac();
	}

	public static String static_getMnc(){

		return equip.getMnc();
	}

	public static String static_getMcc(){
		return equip.getMcc();
	}

	/**
	 * Assigned in onCreate; the static getters dereference it, so calling them earlier throws
	 * NullPointerException.
	 */
	public static PlayerEquip equip;
	
	public static String static_getAppVersionCode(){
		return equip.getVersionCode(m_instance)+"";
	}


	public static String  static_getPhoneType(){
		return android.os.Build.MODEL;
	}

	public static String  static_getPhoneOS(){
		// The platform API level, as a string.
		return android.os.Build.VERSION.SDK;
	}

	public static String static_getClientVer(){
		return gameVersion+"";
	}

	public static String static_getPhoneNetType(){
		// Stays empty when there is no active network, or when the type is neither Wi-Fi nor
		// mobile.
		String strNetworkType = "";  
		ConnectivityManager  connectMgr=(ConnectivityManager)m_instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
		// 无可用网络
		if (networkInfo == null) {
		    return strNetworkType;
		}
		// The subtype is read for every network but only used in the mobile branch.
		int networkType = networkInfo.getSubtype();
		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
		    strNetworkType = "WIFI";
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {  
		    String _strSubTypeName = networkInfo.getSubtypeName();  
		    /** 
		     * TD-SCDMA    china mobile 
		     * WCDMA    unicom 
		     * CDMA2000    telecom 
		     * 
		    */  
		  
		    switch (networkType) {  
		        // The empty cases fall through on purpose, so each group shares one label.
		        case TelephonyManager.NETWORK_TYPE_1xRTT:
		  
		        case TelephonyManager.NETWORK_TYPE_CDMA:
		  
		        case TelephonyManager.NETWORK_TYPE_EDGE:
		  
		        case TelephonyManager.NETWORK_TYPE_GPRS:
		  
		        case TelephonyManager.NETWORK_TYPE_IDEN:
		            strNetworkType = "2G";  
		            break;  
		  
		        case TelephonyManager.NETWORK_TYPE_EHRPD:
		  
		        case TelephonyManager.NETWORK_TYPE_EVDO_0:
		  
		        case TelephonyManager.NETWORK_TYPE_EVDO_A:
		  
		        case TelephonyManager.NETWORK_TYPE_EVDO_B:
		  
		        case TelephonyManager.NETWORK_TYPE_UMTS:
		  
		        case TelephonyManager.NETWORK_TYPE_HSDPA:
		  
		        case TelephonyManager.NETWORK_TYPE_HSPA:
		  
		        case TelephonyManager.NETWORK_TYPE_HSUPA:
		  
		        case TelephonyManager.NETWORK_TYPE_HSPAP:
		            strNetworkType = "3G";  
		            break;  
		  
		        case TelephonyManager.NETWORK_TYPE_LTE:
		            strNetworkType = "4G";  
		            break;  
		  
		        // Unlisted codes fall back to the subtype name: "WCDMA" in any case gives "3G",
		        // and any other name is returned unchanged.
		        default:  
		            // 中国移动 联通 电信 三种3G制式  
		            if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA") || _strSubTypeName.equalsIgnoreCase("WCDMA") || _strSubTypeName.equalsIgnoreCase("CDMA2000")) {  
		                strNetworkType = "3G";  
		            } else {  
		                strNetworkType = _strSubTypeName;  
		            }  
		            break;  
		    }  
		}
		return strNetworkType;
	}
	
	public static String static_getICCID(){
		return equip.getPhoneSeqNumber();
	}

	public static String static_getUDID(){
		// Reads the device ID straight from TelephonyManager instead of going through equip as
		// static_getPlayerImei does.
		TelephonyManager telephonyManager = (TelephonyManager) m_instance.getSystemService(TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	
}
