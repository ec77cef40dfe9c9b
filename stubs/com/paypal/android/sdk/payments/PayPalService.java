/*
 * Stand-in for the PayPal Android SDK (com.paypal.sdk:paypal-android-sdk), which is not served here: only the
 * members the project calls.
 */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
