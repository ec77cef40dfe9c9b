/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk), not served here: only the members
 * the project calls.
 */
package com.facebook.share.model;

public class GameRequestContent {

	public enum Filters {
		APP_USERS, APP_NON_USERS
	}

	/**
	 * Public fields; the Facebook SDK class gives these only through getters, such as getMessage.
	 */
	public final String message, title;
	public final Filters filters;

	private GameRequestContent(Builder builder) {
		message = builder.message;
		title = builder.title;
		filters = builder.filters;
	}

	public static class Builder {
		private String message, title;
		private Filters filters;

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setFilters(Filters filters) {
			this.filters = filters;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
