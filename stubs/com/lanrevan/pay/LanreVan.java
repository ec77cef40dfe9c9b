/*
 * Stand-in for the LanreVan pay SDK, which is not served here: only the members the project calls.
 * It answers unpaid: card and wallet payments end cancelled (603), offline ones pending (201) with a payment code,
 * SMS ones are recorded with TransRecordStore and pending (201); payByBank opens BankActivity, whose page answers.
 * Only a test's own call may make the next payment succeed, by setting nextResultCode to 200. Transactions that
 * ended in 200 are kept in PAID, where the platform server stand-in looks before it credits an order.
 */
package com.lanrevan.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.core.store.TransRecordStore;
import com.lanrevan.data.Billing;
import com.lanrevan.data.PayEntry;
import com.lanrevan.ui.BankActivity;

import java.util.HashSet;
import java.util.Set;

public class LanreVan {

	public static final Set<String> PAID = new HashSet<String>();
	public static int nextResultCode;

	private static final LanreVan INSTANCE = new LanreVan();

	public static LanreVan getInstance() {
		return INSTANCE;
	}

	public static void setShowCardLoading(boolean show) {
	}

	public static void setLandscape(boolean landscape) {
	}

	public static void setShowResult(boolean show) {
	}

	private static void finish(final IPayCallback callback, final String transactionId, int code, final String desc,
			final String price, final String publisher, final String offlineCode) {
		final int result = nextResultCode != 0 ? nextResultCode : code;
		nextResultCode = 0;
		if (result == 200) {
			PAID.add(transactionId);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFinished(new BlueMessage(result, result == 200 ? "success" : desc, price, publisher, offlineCode));
			}
		});
	}

	public void payByCashcard(Activity activity, String customerId, String transactionId, String propsName,
			String publisher, String cardNo, String serialNo, IPayCallback callback) {
		finish(callback, transactionId, 603, "User cancel", "", publisher, null);
	}

	public void payByWallet(Activity activity, String customerId, String transactionId, String currency, String price,
			String propsName, String publisher, String scheme, boolean showLoading, IPayCallback callback) {
		finish(callback, transactionId, 603, "User cancel", price, publisher, null);
	}

	public void payByOffline(Activity activity, String transactionId, String customerId, String currency, String price,
			String propsName, String publisher, boolean showLoading, IPayCallback callback) {
		String code = String.valueOf(Math.abs((long) transactionId.hashCode()) % 1000000000L);
		finish(callback, transactionId, 201, "Request success,in progressing...", price, publisher, code);
	}

	public void payBySMSV2(Activity activity, String transactionId, String currency, String price, int smsId,
			String propsName, String msisdn, boolean showLoading, IPayCallback callback) {
		new TransRecordStore(activity).insertRecord(transactionId, propsName, msisdn,
				String.valueOf(System.currentTimeMillis()), 2);
		finish(callback, transactionId, 201, "Request success,in progressing...", price, "sms", null);
	}

	public void payByBank(Activity activity, final String transactionId, String currency, final String price,
			String propsName, final String publisher, boolean showLoading, final IPayCallback callback) {
		BlueManager.mExecuteCallback = new BlueManager.ExecuteCallback() {
			@Override
			public void onPayResult(int type, int code, int extra, Billing billing) {
				finish(callback, transactionId, code, billing.desc, price, publisher, null);
			}
		};
		Intent intent = new Intent(activity, BankActivity.class);
		intent.putExtra("entry", new PayEntry(transactionId, currency, price, propsName, publisher, "", ""));
		activity.startActivity(intent);
	}
}
