/*
 * Stand-in for the Facebook SDK's exception (com.facebook.android:facebook-android-sdk), not served here.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
