/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk), not served here: only the members
 * the project calls.
 * No Facebook user can invite friends here: the dialog ends cancelled on the main thread, unless a test's own
 * call has set nextRecipients, the friends the user invites. The last content shown is kept in lastShown.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {

	public static List<String> nextRecipients;
	public static GameRequestContent lastShown;

	public static class Result {
		private final List<String> recipients;

		Result(List<String> recipients) {
			this.recipients = recipients;
		}

		public List<String> getRequestRecipients() {
			return recipients;
		}
	}

	private FacebookCallback<Result> callback;

	public GameRequestDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	public void show(GameRequestContent content) {
		lastShown = content;
		final List<String> recipients = nextRecipients;
		nextRecipients = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (recipients == null) {
					callback.onCancel();
				} else {
					callback.onSuccess(new Result(recipients));
				}
			}
		});
	}
}
