/*
 * Runs one in-app purchase through a store payment SDK inside a short-lived activity and reports
 * it to the game's pay server. onCreate reads the server id, mark and product id from intent
 * extras, registers SDK callbacks and calls pay, which either signs in or fetches the product
 * list. The product list leads to getOrder, which gets an order id and opens the SDK payment. A
 * successful payment callback leads to submit, then to submit2 for logging and tracker calls.
 * Order id, product id and the shared model's mark are held between steps, and failures go through
 * showFails and PayCancelled.
 */
package com.soldevel.passport.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.culturelandstore.android.payment.Payment;
import com.culturelandstore.android.payment.callBackListener;
import com.metaps.analytics.Analytics;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import it.partytrack.sdk.Track;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KoreaCSIapHelper extends Activity {
	static final String TAG = "KoreaCSIapHelper";
	/**
	 * Static reference set in onCreate; getIdentifier and showFails read it, so they only work
	 * after onCreate has run.
	 */
	public static Activity m_ctx = null;
	Payment payment;
	/**
	 * Filled by getOrder from the server reply and sent back by submit, so getOrder must succeed
	 * before any payment is submitted.
	 */
	public String m_orderId;
	public String m_svrId;
	public String m_productId;
	public String m_mark;

	
    @SuppressLint("SimpleDateFormat")
	private String getMemberControlCode() {
    	Date now = new Date();
    	// "hh" is the 12-hour clock, so 14:05:09 formats as 020509 and afternoon times repeat
    	// morning digits.
    	SimpleDateFormat date = new SimpleDateFormat("yyyyMMddhhmmss");
    	
    	Random random = new Random();
    	int n = random.nextInt(899998) + 100000;
    	
    	
    	// nextInt gives 100000 to 999997; bumping even values keeps n odd and within six digits,
    	// since the largest even value 999996 becomes 999997.
    	if(n % 2 != 1) {
    		n++;
    	}
        return getPackageName().substring(getPackageName().lastIndexOf(".") + 1) + date.format(now) + "00"  + n;
    }
	
	/**
	 * Called from productsCallBack; the HTTP work runs on a new thread and only the SDK pay call
	 * returns to the UI thread.
	 */
	private void getOrder(final  Activity ctx, final String svrId, final String productID, final String mark, final String productName, final int price){
		// productsCallBack passes an empty id when no product matched, which ends here with error
		// code "10".
		if(productID == null || productID.length() == 0) {
			showFails("10");
		    PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);	    	
			return;
		}
		Thread t = new Thread(){
			@Override
			public void run(){
				// m_uid must hold an integer string because it is parsed for %d; username and mark
				// are URL-encoded, while the amount is sent as a plain decimal string.
				String post = String.format(Locale.CHINESE, "amount=%s&currency=%s&cur=7&gameId=%s&serverId=%s&passportid=%d&username=%s&paytype=75&mark=%s&level=%d",
						"" + price,
						"",
						PassportHelper.model(ctx).m_appid,
						m_svrId,
						Integer.parseInt(PassportHelper.model(ctx).m_uid),
						CometPassport.urlencode(PassportHelper.model(ctx).m_uname),
						CometPassport.urlencode(m_mark),
						PassportHelper.model(ctx).m_incoming_pay_level);
				
				String url = String.format(Locale.CHINESE, "https://%s/srv/getorder.ashx",
						CometOptions.getPayHost());
				
				Log.d(TAG, url + "?" + post);
				JSONObject result = HttpHelper.post(url, post);
				
				String order = "";
				String ret = "";
				String msg = "";
				
				//get order
				try {
					// The status may arrive under "ret" or "code"; whichever is found first is
					// used.
					if(result.has("ret")) {
						ret = result.get("ret").toString();
					} else if(result.has("code")) {
						ret = result.get("code").toString();
					}
					
					// If neither key is present, ret stays empty and retCode stays 0, so the reply
					// is treated as success.
					int retCode = 0;
					if(ret.length() != 0) {
						retCode = Integer.parseInt(ret);
					}
					if(retCode != 0) {
						if(result.has("msg")) {
							msg = result.get("msg").toString();
						} else if(result.has("code")) {
							msg = result.get("Msg").toString();
						}
						
						showFails(msg);
					    PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
						Log.d(TAG, msg);
						return;
					}
					
					// On success the order id is carried in "Msg"; if that key is absent the
					// JSONException path shows "05".
					order = result.get("Msg").toString();
					m_orderId = order;
				} catch (JSONException e) {
					e.printStackTrace();
					showFails("05");
	    			PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
					return;
				}	
				
				Log.d(TAG, "Order ID :" + order);
				Log.d(TAG, "svrId:" + svrId);
				Log.d(TAG, "productID:" + productID);
				
				Log.d(TAG, "sdk txwyWillPay start");
				// The delegate hears of the purchase before the SDK screen opens, with the price
				// in KRW and quantity 1.
				PassportHelper.model(CometOptions.appActivity).m_passport_delegete.txwyWillPay(productID, price, "KRW", 1);
				Log.d(TAG, "sdk txwyWillPay end");
				
				// GameInfo returns a pair per app: index 0 is the SDK app id, index 1 the pay key.
				final String payAppid = GameInfo.getKoreaCSAppid(PassportHelper.model(CometOptions.appActivity).m_appid)[0];
				final String paykey  = GameInfo.getKoreaCSAppid(PassportHelper.model(CometOptions.appActivity).m_appid)[1];
				TelephonyManager systemService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// getLine1Number can return null, so a fixed number string is used instead.
				String s = systemService.getLine1Number();
				if (s == null) {
					s = "01000000000";
				}
				final String phoneNum = s;
				final String memberControlCode = getMemberControlCode();
				// This code runs on the worker thread, so it posts the SDK pay call back to the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "App ID:"+payAppid);
						Log.d(TAG, "payKey set:"+(paykey != null && paykey.length() > 0));
						Log.d(TAG, "productID:"+productID);
						payment.pay(paykey, "null", productID, payAppid, "P", phoneNum, memberControlCode, getPackageName());
					}
				});
			}
		};
		t.start();	
	}
	
	/**
	 * paymentSeq is the controlCode from the SDK's payment result.
	 */
	private void submit(String paymentSeq) {
		Thread t = new Thread() {
			@Override
			public void run() {
				int retcode = 0;
				// The type field carries isTestMode's boolean, formatted as "true" or "false".
				String post = String.format(Locale.CHINESE, "orderid=%s&controlcode=%s&type=%s&productid=%s",
						CometPassport.urlencode(m_orderId),
						CometPassport.urlencode(paymentSeq),
						isTestMode(PassportHelper.model(CometOptions.appActivity).m_uname),
						CometPassport.urlencode(m_productId),
								PassportHelper.model(CometOptions.appActivity).m_appid
				);
				String url = String.format(Locale.CHINESE, "https://%s/pay/cstore/callback.ashx",
						CometOptions.getPayHost());
				Log.d(TAG, url + "?" + post);
				JSONObject result = HttpHelper.post(url, post);
				
				String ret = "";
				String msg = "";
				String orderid = "";
				String price = "";
				
				//Submit
				try {
					if(result.has("ret")) {
						ret = result.get("ret").toString();
					} else if(result.has("code")) {
						ret = result.get("code").toString();
					}
					
					// As in getOrder, a reply without "ret" or "code" counts as status 0.
					if(ret.length() != 0) {
						retcode = Integer.parseInt(ret);
					}
					
					if(result.has("msg")) {
						msg = result.get("msg").toString();
					} else if(result.has("code")) {
						msg = result.get("Msg").toString();
					}
					
					Log.d(TAG, "Payment Submit:"+ msg);
					if(retcode != 0) {
						showFails(msg);
						PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
					} else {
						if(result.has("orderid")) {
							orderid = result.get("orderid").toString();
						}
						if(result.has("price")) {
							price = result.get("price").toString();
						}
						Log.d(TAG, "price:" + price);
						// The server may replace the shared mark; txwyDidPay and PayCancelled read
						// the model's mark, so the new value reaches them.
						if (result.has("mark")) {
							PassportHelper.model(CometOptions.appActivity).m_mark = result.get("mark").toString();
							Log.d(TAG, "mark1:" + PassportHelper.model(CometOptions.appActivity).m_mark);
						}
						
						
						// submit2 runs on this worker thread, which keeps its first HTTP post off
						// the UI thread.
						KoreaCSIapHelper.this.submit2(m_productId, orderid, price);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showFails("07");
					PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
					return;
				}
			}
		};
		t.start();
	}
	
	/**
	 * Posts a SUBMIT log, then on the UI thread reports success to the delegate and the configured
	 * trackers, posts a CONSUME log and finishes.
	 */
	private void submit2(String productID, String orderid, String price) {
		String post = String.format(Locale.CHINESE,
				"deviceid=%s&orderid=%s&action=SUBMIT&productid=%s&os=android&appid=%s&sdkver=%s",
				CometPassport.urlencode(PassportHelper.model(CometOptions.appActivity).m_advertising_id),
				CometPassport.urlencode(orderid), 
				CometPassport.urlencode(productID),
				PassportHelper.model(CometOptions.appActivity).m_appid,
				CometPassport.urlencode(CometPassport.SDK_Ver));
		String url = String.format(Locale.CHINESE, "https://%s/srv/logs.ashx",
				CometOptions.getPayHost());
		Log.d(TAG, url + "?" + post);
		// The log response is ignored; the flow goes on whether it succeeds or not.
		HttpHelper.post(url, post);
		
		CometOptions.appActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Log.d(TAG, "sdk txwyDidPay start");
				// price comes from the server as a string and is parsed here and in each tracker
				// call below.
				PassportHelper.model(CometOptions.appActivity).m_passport_delegete.txwyDidPay(
						productID, Integer.parseInt(price), "KRW", 1,
						PassportHelper.model(CometOptions.appActivity).m_mark);
				
				if(GameInfo.getParty(PassportHelper.model(CometOptions.appActivity).m_appid) != null) {
					
					Track.payment(productID, Integer.parseInt(price), "KRW", 1);
				}
				
				if(GameInfo.getTyrant(PassportHelper.model(CometOptions.appActivity).m_appid).length() > 0) {
					// Tyrant and Metaps receive the price times 100, so 1000 KRW is sent as
					// 100000.
					TyrantdbGameTracker.onChargeOnlySuccess(orderid, productID, 
							Integer.parseInt(price) * 100, "KRW", 0, "");
				}

				if(GameInfo.getMetaps(PassportHelper.model(CometOptions.appActivity).m_appid).length() > 0) {
					Analytics.trackPurchase(productID, Integer.parseInt(price) * 100, "KRW");
				}
				
				final String afId = GameInfo.geAFId(PassportHelper.model(CometOptions.appActivity).m_appid);
				// AppsFlyer is only keyed and sent events when GameInfo has an id for this app.
				if(afId.length() > 0) {
					AppsFlyerLib.setAppsFlyerKey(afId);
					AppsFlyerLib.sendTracking(CometOptions.appActivity);
					AppsFlyerLib.setCurrencyCode("KRW");
					AppsFlyerLib.sendTrackingWithEvent(CometOptions.appActivity, "purchase", "price");
				}
				Log.d(TAG, "sdk txwyDidPay end");
				// The CONSUME log needs a new thread because this runnable is on the UI thread;
				// finish is called without waiting for it.
				Thread t = new Thread(){
					public void run(){
						String post = String.format(Locale.CHINESE,
								"deviceid=%s&orderid=%s&action=CONSUME&productid=%s&os=android&appid=%s&sdkver=%s",
								CometPassport.urlencode(PassportHelper.model(CometOptions.appActivity).m_advertising_id),
								CometPassport.urlencode(orderid), 
								CometPassport.urlencode(productID),
								PassportHelper.model(CometOptions.appActivity).m_appid,
								CometPassport.urlencode(CometPassport.SDK_Ver));
						String url = String.format(Locale.CHINESE, "https://%s/srv/logs.ashx",
								CometOptions.getPayHost());
						Log.d(TAG, url + "?" + post);
						HttpHelper.post(url, post);
					}
				};
				t.start();
				finish();
			}
		});
	}

	/**
	 * The mark argument is not read; the model's current mark is reported, then the activity
	 * closes.
	 */
	public void PayCancelled(String mark) {
		CometPassport.model().passportPayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
		this.finish();
	}

	public int getIdentifier(String name,String type){
		// Looks up a resource id by name in the package of the activity stored in m_ctx.
		return m_ctx.getApplicationContext().getResources().getIdentifier(name,type,m_ctx.getPackageName());
	}

	/**
	 * Matches the username against a fixed set of names; name must be non-null because equals is
	 * called on it.
	 */
	public boolean isTestMode(String name) {
		if(name.equals("idio13") || name.equals("idio14") || name.equals("idio15") || name.equals("idio16") || name.equals("idio17") || name.equals("idio18"))
			return true;
		if(name.equals("tester123"))
			return true;

		return false;
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);

		// Other methods reach this activity through CometOptions.appActivity, so it must be set
		// before any callback fires.
		CometOptions.appActivity = this;
		m_ctx = this;

		payment = new Payment(this);
		if(this.isTestMode(PassportHelper.model(this).m_uname)) {
			Log.d(TAG, "this is test mode");
			payment.setTestMode(true);
		}
		// The intent must carry extras with svrId, mark and productID.
		Bundle bundle = this.getIntent().getExtras();
		m_svrId = bundle.getString("svrId");
		m_mark = bundle.getString("mark");
		m_productId = bundle.getString("productID");
		// Copies the mark into the shared model, which the cancel and success paths read later.
		PassportHelper.model(this).m_mark = m_mark;
		final String payAppid = GameInfo.getKoreaCSAppid(PassportHelper.model(this).m_appid)[0];
		payment.addcallBackListener(new callBackListener(){
			public void alertStatusCallBack(String data) {
			}

			@Override
			public void closeCallBack(String data) {
				// Closing the SDK screen is treated as a cancellation and finishes the activity.
				PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
			}

			@Override
			public void historyCallBack(String data) {
			}

			@Override
			public void openCallBack() {
			}

			@Override
			public void paymentCallBack(String data) {
				try {
					JSONObject obj = new JSONObject(data);
					String retCode = obj.getString("retCode");
					Log.d(TAG, "payment" + obj.toString());
					// Only "0000" leads to submit; other codes are logged and the activity stays
					// open.
					if(retCode.equals("0000")) {
						JSONObject o = obj.getJSONObject("data");
						KoreaCSIapHelper.this.submit(o.getString("controlCode"));
					} else {
						Log.e(TAG, "pay errorMessage:" + obj.getString("errorMessage"));
					}
				} catch (JSONException e) {
					showFails("10");
					PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
					e.printStackTrace();
				}

			}

			@Override
			public void productsCallBack(String data) {
				try {
					JSONObject obj = new JSONObject(data);
					Log.d(TAG, "products_info" + obj.toString());
					String retCode = obj.getString("retCode");
					if(retCode.equals("0000")) {
						Log.d(TAG, "result:"+obj.toString());
						JSONArray data_array = obj.getJSONArray("data");
						// Linear search for the first product whose code equals m_productId; its
						// name and price go to getOrder.
						for(int i = 0; i < data_array.length(); i++) {
							JSONObject o = data_array.getJSONObject(i);
							if(o.getString("code").equals(m_productId)) {
								Log.d(TAG, "productID:"+data_array.toString());
								KoreaCSIapHelper.this.getOrder(CometOptions.appActivity,
										m_svrId,
										m_productId,
										m_mark,
										o.getString("name"),
										o.getInt("price"));
								return;
							}
						}
					}
					// Reached on a non-"0000" code or no match; the empty id makes getOrder fail
					// with "10".
					KoreaCSIapHelper.this.getOrder(CometOptions.appActivity,
							m_svrId,
							"",
							m_mark,
							"",
							0);
				} catch (JSONException e) {
					showFails("10");
					PayCancelled(PassportHelper.model(CometOptions.appActivity).m_mark);
					e.printStackTrace();
				}
			}

			@Override
			public void signInCallBack(String data) {
				try {
					JSONObject obj = new JSONObject(data);
					String retCode = obj.getString("retCode");
					Log.d(TAG, "signin" + obj.toString());
					if(retCode.equals("0000")) {
						// After a successful sign-in the product list is fetched; a failed sign-in
						// takes no further step.
						payment.getProducts(payAppid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		pay(m_svrId, m_productId, m_mark);
	}

	public void pay(String svrId, final String productID, String mark) {
		Log.d(TAG, "productID:"+productID);
		// Both branches end in productsCallBack, directly or through signInCallBack after auth.
		boolean isLogin = payment.isLogin();
		String payAppid = GameInfo.getKoreaCSAppid(PassportHelper.model(this).m_appid)[0];
		if(isLogin) {
			payment.getProducts(payAppid);
		} else {
			payment.auth(payAppid);
		}
	}
	public void showFails(final String msg){
		// Posted to the UI thread because callers include worker threads; the code or server
		// message fills the localized ERROR_PAY_FAILED format.
		m_ctx.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				String errFmt = CometOptions.appActivity.getString(getIdentifier("ERROR_PAY_FAILED","string"));
				String errMsg = String.format(CometOptions.lang, errFmt, msg);
				NotifyWnd.show(errMsg);
			}
		});
	}
}
