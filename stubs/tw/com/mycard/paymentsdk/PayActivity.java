/*
 * Stand-in for the MyCard payment SDK (tw.com.mycard.paymentsdk), which is not served here: only the members
 * the project calls.
 * MyCard's payment page: no card can be paid here, so it answers cancelled, unless a test's own call has set
 * nextResult, the payment result JSON the page gives back; the auth codes it answered are kept in ANSWERED,
 * where the platform server stand-in looks as the real one asks MyCard.
 */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class PayActivity extends Activity {

	public static String nextResult;
	public static final Set<String> ANSWERED = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (nextResult == null) {
			setResult(RESULT_CANCELED);
		} else {
			ANSWERED.add(getIntent().getStringExtra("authCode"));
			setResult(RESULT_OK, new Intent().putExtra(Config.PaySDK_Result, nextResult));
			nextResult = null;
		}
		finish();
	}
}
