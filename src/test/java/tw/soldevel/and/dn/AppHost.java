package tw.soldevel.and.dn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.function.BooleanSupplier;

import org.cocos2dx.lua.Zhensan;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import tw.soldevel.and.dn.host.PayServer;

/**
 * The app's host here: Robolectric starts the manifest's launcher activity as a device would, with
 * the pay server stand-in up, and prints what the app logs. Start: mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	/** Starts the launcher activity of the app's manifest on a device with an id. */
	public static ActivityController<? extends Activity> launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f0e1c2d3b4a6978");
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup();
	}

	/** Runs the main thread until done holds, for at most ten seconds. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** Whether the app has logged a line under tag that contains text. */
	public static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		PayServer server = PayServer.start();
		try {
			Activity activity = launch().get();
			Log.i("AppHost", "started " + activity.getClass().getName() + ", game code " + Zhensan.getGameCode());
			Zhensan.login(1, 2);
			await(() -> logged("Cocos2dxLuaJavaBridge", "lua function 1"));
		} finally {
			server.stop();
		}
	}
}
