/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk), not served here: only the members
 * the project calls.
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

	/**
	 * Public fields; the Facebook SDK class gives these only through getters, such as
	 * getContentTitle and getImageUrl.
	 */
	public final String title, description;
	public final Uri contentUrl, imageUrl;

	private ShareLinkContent(Builder builder) {
		title = builder.title;
		description = builder.description;
		contentUrl = builder.contentUrl;
		imageUrl = builder.imageUrl;
	}

	public static class Builder {
		private String title, description;
		private Uri contentUrl, imageUrl;

		public Builder setContentTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
