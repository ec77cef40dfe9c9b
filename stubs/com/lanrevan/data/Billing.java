/*
 * Stand-in for the LanreVan pay SDK, which is not served here: only the members the project calls.
 */
package com.lanrevan.data;

import android.content.Context;

public class Billing {

	public String desc;
	private final String currency, transactionId;
	private String cpPayType;
	private int price;

	public Billing(Context context, String currency, int type, String transactionId) {
		this.currency = currency;
		this.transactionId = transactionId;
	}

	public void setCPPayType(String cpPayType) {
		this.cpPayType = cpPayType;
	}

	public void setPrice(int price) {
		this.price = price;
	}
}
