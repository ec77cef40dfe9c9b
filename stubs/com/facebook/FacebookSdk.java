/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk), not served here: only the members
 * the project calls.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {

	private static String applicationId;

	public static void sdkInitialize(Context context) {
	}

	public static void setApplicationId(String id) {
		applicationId = id;
	}
}
