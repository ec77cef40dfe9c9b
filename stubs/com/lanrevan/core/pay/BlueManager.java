/*
 * Stand-in for the LanreVan pay SDK, which is not served here: only the members the project calls.
 */
package com.lanrevan.core.pay;

import com.lanrevan.data.Billing;

public class BlueManager {

	public interface ExecuteCallback {
		void onPayResult(int type, int code, int extra, Billing billing);
	}

	public static ExecuteCallback mExecuteCallback;
}
