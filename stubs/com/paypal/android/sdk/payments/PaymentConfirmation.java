/*
 * Stand-in for the PayPal Android SDK (com.paypal.sdk:paypal-android-sdk), which is not served here: only the
 * members the project calls.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds just a payment id; toJSONObject always says approved, where the SDK reports the state
 * PayPal returned.
 */
public class PaymentConfirmation implements Parcelable {

	private final String paymentId;

	public PaymentConfirmation(String paymentId) {
		this.paymentId = paymentId;
	}

	public JSONObject toJSONObject() throws JSONException {
		return new JSONObject().put("response", new JSONObject().put("id", paymentId).put("state", "approved").toString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(paymentId);
	}

	public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
		@Override
		public PaymentConfirmation createFromParcel(Parcel source) {
			return new PaymentConfirmation(source.readString());
		}

		@Override
		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
