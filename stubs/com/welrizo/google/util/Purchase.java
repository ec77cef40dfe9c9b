/*
 * Stand-in for Google Play in-app billing (the IabHelper sample utilities over the Play billing service), which
 * cannot run here: only the members the project calls.
 */
package com.welrizo.google.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final String originalJson, signature;
	private final JSONObject json;

	public Purchase(String originalJson, String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		this.json = new JSONObject(originalJson);
	}

	public String getSku() {
		return json.optString("productId");
	}

	public String getToken() {
		return json.optString("purchaseToken");
	}

	public String getDeveloperPayload() {
		return json.optString("developerPayload");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase: " + originalJson;
	}
}
