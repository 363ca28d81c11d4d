// Stand-in for the Cocos2d-x engine's activity: a plain Activity with no GL view; the game's
// activity extends it. The engine itself is not part of this project.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	/** The engine runs this on its GL thread; with no engine here, on the UI thread. */
	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
