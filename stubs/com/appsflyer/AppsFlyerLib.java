/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk), which is not served here:
 * only the members the project calls; each tracking call is logged and kept in EVENTS.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

	public static final List<String> EVENTS = new ArrayList<String>();

	private static void log(String event) {
		Log.i("AppsFlyer", event);
		EVENTS.add(event);
	}

	public static void setAppsFlyerKey(String key) {
		log("key " + key);
	}

	public static void sendTracking(Context context) {
		log("install");
	}

	public static void setCurrencyCode(String code) {
		log("currency " + code);
	}

	public static void setUseHTTPFalback(boolean use) {
	}

	public static void setDeviceTrackingDisabled(boolean disabled) {
	}

	public static void sendTrackingWithEvent(Context context, String name, String value) {
		log(name + " " + value);
	}

	public static void trackEvent(Context context, String name, Map<String, Object> values) {
		log(name + " " + values);
	}
}
