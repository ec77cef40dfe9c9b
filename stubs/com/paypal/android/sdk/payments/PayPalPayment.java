/*
 * Stand-in for the PayPal Android SDK (com.paypal.sdk:paypal-android-sdk), which is not served here: only the
 * members the project calls.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPayment implements Serializable {

	final BigDecimal amount;
	final String currency, description, intent;

	public PayPalPayment(BigDecimal amount, String currency, String description, String intent) {
		this.amount = amount;
		this.currency = currency;
		this.description = description;
		this.intent = intent;
	}
}
