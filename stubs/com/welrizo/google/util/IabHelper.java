/*
 * Stand-in for Google Play in-app billing (the IabHelper sample utilities over the Play billing service), which
 * cannot run here: only the members the project calls.
 * Setup succeeds. A purchase answers unpaid (the flow ends cancelled) unless a test's own call has set
 * nextPurchasePaid; a paid purchase is owned until consumed, and signed with sign(), which the platform server
 * stand-in checks as the real server checks Google's signature.
 */
package com.welrizo.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	public static boolean nextPurchasePaid;

	/** The purchases the phone's Google account owns and has not consumed. */
	static final ArrayList<Purchase> OWNED = new ArrayList<Purchase>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabAsyncInProgressException extends Exception {
	}

	/** The Play billing service behind the helper. */
	public static class BillingService {

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			synchronized (OWNED) {
				for (Purchase purchase : OWNED) {
					data.add(purchase.getOriginalJson());
					signatures.add(purchase.getSignature());
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return bundle;
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (OWNED) {
				for (Purchase purchase : OWNED) {
					if (purchase.getToken().equals(purchaseToken)) {
						OWNED.remove(purchase);
						return BILLING_RESPONSE_RESULT_OK;
					}
				}
			}
			return 8;
		}
	}

	private final Context context;
	private final BillingService service = new BillingService();

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public BillingService getService() {
		return service;
	}

	/** The signature Google Play gives purchase data. */
	public static String sign(String purchaseData) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(("google-play:" + purchaseData).getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(digest, Base64.NO_WRAP);
	}

	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, final String payload) throws IabAsyncInProgressException {
		final boolean paid = nextPurchasePaid;
		nextPurchasePaid = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!paid) {
					listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
					return;
				}
				try {
					String data = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("packageName", context.getPackageName())
							.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
							.put("developerPayload", payload).put("purchaseToken", UUID.randomUUID().toString()).toString();
					Purchase purchase = new Purchase(data, sign(data));
					synchronized (OWNED) {
						OWNED.add(purchase);
					}
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
				} catch (Exception e) {
					listener.onIabPurchaseFinished(new IabResult(6, e.toString()), null);
				}
			}
		});
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
