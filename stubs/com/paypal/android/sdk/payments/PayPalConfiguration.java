/*
 * Stand-in for the PayPal Android SDK (com.paypal.sdk:paypal-android-sdk), which is not served here: only the
 * members the project calls.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;

public class PayPalConfiguration implements Serializable {

	private String environment, clientId;

	public PayPalConfiguration environment(String environment) {
		this.environment = environment;
		return this;
	}

	public PayPalConfiguration clientId(String clientId) {
		this.clientId = clientId;
		return this;
	}
}
