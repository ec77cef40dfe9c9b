/*
 * Stand-in for the MyCard payment SDK (tw.com.mycard.paymentsdk), which is not served here: only the members
 * the project calls.
 * The payment opens the SDK's PayActivity for result 9999, as the real SDK opens its own page.
 */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;

public class MyCardSDK {

	private final Activity activity;

	public MyCardSDK(Activity activity) {
		this.activity = activity;
	}

	public void StartPayActivityForResult(boolean sandBoxMode, String authCode) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("authCode", authCode);
		intent.putExtra("sandBoxMode", sandBoxMode);
		activity.startActivityForResult(intent, 9999);
	}
}
