/*
 * Stand-in for the Facebook SDK's access token (com.facebook.android:facebook-android-sdk), not served here.
 * No Facebook user is signed in on this phone: the current access token is null unless a test's own call sets it.
 */
package com.facebook;

public class AccessToken {

	/**
	 * Not persisted; the SDK caches it across launches.
	 */
	private static AccessToken current;

	private final String token;
	private final String userId;

	public AccessToken(String token) {
		this(token, null);
	}

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}
