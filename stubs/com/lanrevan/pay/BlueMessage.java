/*
 * Stand-in for the LanreVan pay SDK, which is not served here: only the members the project calls.
 */
package com.lanrevan.pay;

public class BlueMessage {

	private final int code;
	private final String desc, price, publisher, offlinePaymentCode;

	public BlueMessage(int code, String desc, String price, String publisher, String offlinePaymentCode) {
		this.code = code;
		this.desc = desc;
		this.price = price;
		this.publisher = publisher;
		this.offlinePaymentCode = offlinePaymentCode;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public String getPrice() {
		return price;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getOfflinePaymentCode() {
		return offlinePaymentCode;
	}
}
