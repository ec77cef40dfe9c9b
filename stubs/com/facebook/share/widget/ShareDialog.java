/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk), not served here: only the members
 * the project calls.
 * No Facebook user can share here: the dialog ends cancelled on the main thread, unless a test's own call has
 * set nextPostId, the id of the post the user makes. The last content shown is kept in lastShown.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

	public static String nextPostId;
	public static ShareLinkContent lastShown;

	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	public static boolean canShow(Class<?> contentType) {
		return contentType == ShareLinkContent.class;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(ShareLinkContent content) {
		lastShown = content;
		final String postId = nextPostId;
		nextPostId = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (postId == null) {
					callback.onCancel();
				} else {
					callback.onSuccess(new Sharer.Result(postId));
				}
			}
		});
	}
}
