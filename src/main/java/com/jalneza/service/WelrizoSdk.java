/*
 * Launches the WelrizoTelServerActivity screen from any Context, and does nothing when the context
 * is null.
 */
package com.jalneza.service;

import android.content.Context;
import android.content.Intent;

import com.renvotro.sdk.WelrizoTelServerActivity;

public class WelrizoSdk {

	public static void showCustomerService(Context context){
		if (context != null) {
			Intent intent = new Intent(context, WelrizoTelServerActivity.class);
			// A non-Activity context, such as an application context, needs this flag to start an
			// activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

}
