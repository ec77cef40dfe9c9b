/*
 * Stand-in for the LanreVan pay SDK, which is not served here: only the members the project calls.
 */
package com.lanrevan.data;

import java.io.Serializable;

public class PayEntry implements Serializable {

	private final String transactionId, currency, price, propsName, publisher, msisdn, customId;

	public PayEntry(String transactionId, String currency, String price, String propsName, String publisher,
			String msisdn, String customId) {
		this.transactionId = transactionId;
		this.currency = currency;
		this.price = price;
		this.propsName = propsName;
		this.publisher = publisher;
		this.msisdn = msisdn;
		this.customId = customId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getCurrency() {
		return currency;
	}

	public String getPrice() {
		return price;
	}

	public String getPropsName() {
		return propsName;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public String getCustomId() {
		return customId;
	}
}
