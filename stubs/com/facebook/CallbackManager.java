/*
 * Stand-in for the Facebook SDK's CallbackManager (com.facebook.android:facebook-android-sdk), not served here:
 * the stand-in dialogs answer their callbacks themselves, so activity results carry nothing for it.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Always false; the SDK returns true for request codes it handles.
		return false;
	}
}
