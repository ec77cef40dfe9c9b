/*
 * Stand-in for the Facebook SDK's app events (com.facebook.android:facebook-android-sdk), not served here:
 * only the members the project calls; each event is logged and kept in EVENTS.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

	public static final List<String> EVENTS = new ArrayList<String>();

	private static void log(String event) {
		Log.i("AppEventsLogger", event);
		EVENTS.add(event);
	}

	public static void activateApp(Context context, String appId) {
		log("activate " + appId);
	}

	public static void deactivateApp(Context context, String appId) {
		log("deactivate " + appId);
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logPurchase(BigDecimal amount, Currency currency) {
		log("purchase " + amount + " " + currency);
	}

	public void logEvent(String name) {
		log(name);
	}

	public void logEvent(String name, Bundle parameters) {
		log(name + " " + parameters);
	}

	public void logEvent(String name, double value, Bundle parameters) {
		log(name + " " + value + " " + parameters);
	}
}
