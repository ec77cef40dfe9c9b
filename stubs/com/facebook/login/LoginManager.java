/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.android:facebook-android-sdk), not served here.
 * Facebook sign-in cannot happen here: it ends cancelled on the main thread, unless a test's own call has set
 * signInToken, the token of the user who signs in next.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

	public static String signInToken;

	private static final LoginManager INSTANCE = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final FacebookCallback<LoginResult> answer = callback;
		final String token = signInToken;
		signInToken = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token == null) {
					answer.onCancel();
				} else {
					answer.onSuccess(new LoginResult(new AccessToken(token)));
				}
			}
		});
	}

	public void logOut() {
	}
}
