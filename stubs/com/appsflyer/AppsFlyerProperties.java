/*
 * Stand-in for the AppsFlyer SDK's properties (com.appsflyer:af-android-sdk), which is not served here.
 */
package com.appsflyer;

public class AppsFlyerProperties {

	private static final AppsFlyerProperties INSTANCE = new AppsFlyerProperties();

	public static AppsFlyerProperties getInstance() {
		return INSTANCE;
	}

	public void disableLogOutput(boolean disable) {
	}
}
