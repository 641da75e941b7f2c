/*
 * Sends messages to Log.i only while the DEBUG_LOGGING constant is true.
 */
package com.ixrinix.landscapesdemo;

import android.util.Log;

public class LogUtils {
	private static final boolean DEBUG_LOGGING = false;
	
	public static void log(String name, String msg) {
		if (LogUtils.DEBUG_LOGGING)
			Log.i(name, msg);
	}

}
