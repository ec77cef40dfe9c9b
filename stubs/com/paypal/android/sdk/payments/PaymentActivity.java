/*
 * Stand-in for the PayPal Android SDK (com.paypal.sdk:paypal-android-sdk), which is not served here: only the
 * members the project calls.
 * PayPal's payment page: no PayPal account can pay here, so it answers cancelled, unless a test's own call has
 * set nextPaymentId, the id of the payment PayPal approves; approved ids are kept in APPROVED, where the
 * platform server stand-in looks as the real one asks PayPal.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class PaymentActivity extends Activity {

	public static String nextPaymentId;
	public static final Set<String> APPROVED = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (nextPaymentId == null) {
			setResult(RESULT_CANCELED);
		} else {
			APPROVED.add(nextPaymentId);
			setResult(RESULT_OK, new Intent().putExtra("com.paypal.android.sdk.paymentConfirmation",
					new PaymentConfirmation(nextPaymentId)));
			nextPaymentId = null;
		}
		finish();
	}
}
