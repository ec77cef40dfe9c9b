/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk), not served here: only the members
 * the project calls.
 */
package com.facebook.share;

public interface Sharer {

	class Result {
		public Result(String postId) {
		}
	}
}
