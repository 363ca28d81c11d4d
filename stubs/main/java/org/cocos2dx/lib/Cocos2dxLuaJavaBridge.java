// Stand-in for the Cocos2d-x Lua bridge: with no Lua engine here, each call is logged.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i("Cocos2dxLuaJavaBridge", "lua function " + luaFunctionId + ": " + value);
		return 0;
	}
}
