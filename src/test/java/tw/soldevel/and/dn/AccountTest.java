/*
 * Signs in against the pay server started in @Before on a freshly launched game. It then checks
 * that the Lua callbacks arrive and that Zhensan's account getters answer from the passport model.
 * Sign-in runs on its own thread, so each step waits through AppHost.await.
 */
package tw.soldevel.and.dn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.soldevel.passport.model.PassportHelper;

import org.cocos2dx.lua.Zhensan;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import tw.soldevel.and.dn.host.PayServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private PayServer server;
	private Activity game;

	@Before
	public void launch() throws Exception {
		server = PayServer.start();
		game = AppHost.launch().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Counts the bridge's log lines for one Lua function id, so a test can wait for an exact
	 * number of calls.
	 */
	private static long luaCalls(int luaFuncId) {
		return ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").stream()
				.filter(l -> l.msg.startsWith("lua function " + luaFuncId + ":")).count();
	}

	@Test
	public void loginReachesLuaAndTheAccountQueriesAnswerFromIt() throws Exception {
		Zhensan.login(11, 12);
		// The test server gives the first device it sees uid 10001 and the uname "player" plus
		// that uid.
		AppHost.await(() -> AppHost.logged("Cocos2dxLuaJavaBridge", "lua function 11: {\"ret\":0,\"uid\":10001"));
		assertTrue(Zhensan.isLogin());
		assertEquals("10001", Zhensan.getUserId_2());
		assertEquals(PassportHelper.model(game).m_token, Zhensan.getAccessToken());
		assertEquals("player10001", PassportHelper.model(game).m_uname);
		assertEquals("dn", Zhensan.getGameCode());
		assertEquals("korea_cs", Zhensan.getChannelId());
		assertEquals("cstore", Zhensan.getChannelData());

		Zhensan.submitUserInfo("10001", "35", "player10001", "s1", "Server 1");
		assertEquals(35, PassportHelper.model(game).m_incoming_pay_level);
	}

	@Test
	public void logoutAndSwitchAccountCallTheLuaFunctions() throws Exception {
		Zhensan.login(21, 22);
		// Waiting for the first callback keeps the sign-in thread from writing its reply after the
		// logout and signing the player back in.
		AppHost.await(() -> luaCalls(21) == 1);
		Zhensan.logout("10001", "35", "player10001", "s1");
		AppHost.await(() -> luaCalls(22) == 1);
		assertFalse(Zhensan.isLogin());
		assertEquals("0", Zhensan.getUserId_2());

		Zhensan.SwitchAccount();
		// SwitchAccount makes the second call of each: logout's first, then the new sign-in's.
		AppHost.await(() -> luaCalls(22) == 2 && luaCalls(21) == 2);
		assertTrue(Zhensan.isLogin());
	}

	@Test
	public void refusedSignInReachesLuaAsAFailure() throws Exception {
		Zhensan.logout("", "", "", "");
		// An empty device id makes the test server refuse with "no device id", which login passes
		// on to Lua as ret -1.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		Zhensan.login(31, 32);
		AppHost.await(() -> AppHost.logged("Cocos2dxLuaJavaBridge", "lua function 31: {\"ret\":-1,\"msg\":\"no device id\"}"));
		assertFalse(Zhensan.isLogin());
	}

	@Test
	public void accountPagesOpenOnThePassportHost() throws Exception {
		Zhensan.UserCenter();
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The prefix stops before the uid, so the check holds whether or not anyone is signed in;
		// localhost:8443 is the pay server's port.
		assertTrue(page.getDataString().startsWith("https://localhost:8443/user/center.aspx?appid=dn&uid="));
		Zhensan.callCenter();
		assertTrue(shadowOf(game).getNextStartedActivity().getDataString().startsWith("https://localhost:8443/user/service.aspx"));
	}
}
