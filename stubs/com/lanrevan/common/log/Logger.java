/*
 * Stand-in for the LanreVan pay SDK, which is not served here: only the members the project calls.
 */
package com.lanrevan.common.log;

import android.util.Log;

public class Logger {

	public static void log(String message) {
		Log.d("LanreVan", message);
	}
}
