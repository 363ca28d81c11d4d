/*
 * Drives the store purchase end to end. signIn launches the game and signs in against the pay
 * server. pay() has Zhensan start KoreaCSIapHelper and brings that activity up from the started
 * intent. Each test then reads the outcome from the toast, the log tags and the server's recorded
 * log actions. Whether the store reports a purchase as paid is set through Payment.setPaidForTest,
 * which is false unless a test sets it.
 */
package tw.soldevel.and.dn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.culturelandstore.android.payment.Payment;
import com.soldevel.passport.model.KoreaCSIapHelper;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;
import org.cocos2dx.lua.Zhensan;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tw.soldevel.and.dn.host.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private PayServer server;
	private Activity game;

	@Before
	public void signIn() throws Exception {
		server = PayServer.start();
		game = AppHost.launch().get();
		Payment.setPaidForTest(false);
		Zhensan.login(1, 2);
		AppHost.await(() -> AppHost.logged("Cocos2dxLuaJavaBridge", "lua function 1: {\"ret\":0"));
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The game pays for productId; the store activity it starts comes up. */
	private KoreaCSIapHelper pay(String productId) {
		Zhensan.pay("mark-7", Zhensan.getUserId_2(), "1200", productId, "60 Gems", "", "s1", "player", "30", "0");
		// Runs anything the pay call posted to the main thread before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(KoreaCSIapHelper.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(KoreaCSIapHelper.class, intent).setup().get();
	}

	private void failsWith(String productId, String shown) throws Exception {
		KoreaCSIapHelper store = pay(productId);
		// Waits for both the finish and a toast; the reset below makes the next failsWith wait for
		// its own toast rather than this one.
		AppHost.await(() -> store.isFinishing() && ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(shown));
		assertTrue(AppHost.logged("ZhiYuSdk", "txwyPayCancelled mark=mark-7"));
		ShadowToast.reset();
	}

	private void answer(final String path, final String body) {
		server.server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// Only the given path gets the fixed body; every other request still goes to the
				// pay server's own handling, so sign-in and order state carry on.
				return request.getUrl().encodedPath().equals(path)
						? new MockResponse.Builder().body(body).build() : server.dispatch(request);
			}
		});
	}

	@Test
	public void paidPurchaseIsConfirmedLoggedAndTold() throws Exception {
		Payment.setPaidForTest(true);
		// The reply's mark, mark-8, differs from the order's mark-7, so the txwyDidPay check shows
		// that the mark comes from the confirmation reply.
		answer("/pay/cstore/callback.ashx", "{\"ret\":0,\"orderid\":\"KCS1001\",\"price\":1200,\"mark\":\"mark-8\"}");
		KoreaCSIapHelper store = pay("dn_gem_60");
		AppHost.await(() -> server.logs.contains("CONSUME KCS1001"));
		assertTrue(store.isFinishing());
		// SUBMIT is the first log action recorded, and the wait above makes sure CONSUME has also
		// been recorded.
		assertEquals("SUBMIT KCS1001", server.logs.get(0));
		assertTrue(AppHost.logged("ZhiYuSdk", "txwyWillPay dn_gem_60 1200 KRW"));
		assertTrue(AppHost.logged("ZhiYuSdk", "txwyDidPay dn_gem_60 1200 KRW mark=mark-8"));
		assertTrue(AppHost.logged("Track", "payment dn_gem_60 1200 KRW"));
		assertTrue(AppHost.logged("TyrantdbGameTracker", "KCS1001 dn_gem_60 120000 KRW"));
		assertTrue(AppHost.logged("Analytics", "trackPurchase dn_gem_60 120000 KRW"));
		assertTrue(AppHost.logged("AppsFlyerLib", "sendTrackingWithEvent purchase"));
	}

	@Test
	public void unpaidPurchaseEndsCancelled() throws Exception {
		KoreaCSIapHelper store = pay("dn_gem_60");
		AppHost.await(() -> store.isFinishing());
		assertTrue(AppHost.logged("ZhiYuSdk", "txwyPayCancelled mark=mark-7"));
		assertFalse(AppHost.logged("ZhiYuSdk", "txwyDidPay"));
		assertTrue(server.logs.isEmpty());
	}

	@Test
	public void failuresShowTheirCodeOrTheServersMessage() throws Exception {
		failsWith("dn_gem_999", "(10)");
		// A body that is not JSON becomes HttpHelper's empty object, which the store flow is
		// expected to report as (05).
		answer("/srv/getorder.ashx", "<html>busy</html>");
		failsWith("dn_gem_60", "(05)");
		Payment.setPaidForTest(true);
		answer("/pay/cstore/callback.ashx", "{\"code\":1}");
		failsWith("dn_gem_60", "(07)");
		// Restores the pay server's own dispatcher; after logout the order asks for passport 0,
		// which the server refuses, and the toast shows that message.
		server.server.setDispatcher(server);
		Zhensan.logout("", "", "", "");
		failsWith("dn_gem_60", "unknown passport 0");
		assertTrue(server.logs.isEmpty());
	}

	@Test
	public void testAccountsPayInTestMode() {
		KoreaCSIapHelper store = new KoreaCSIapHelper();
		assertTrue(store.isTestMode("tester123"));
		assertFalse(store.isTestMode("player10001"));
	}
}
