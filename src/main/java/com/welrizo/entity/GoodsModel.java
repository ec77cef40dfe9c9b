/*
 * Describes one store item from a payment channel. amount, currency and itemCode are the fields
 * the Google Play page sends when it places an order. amount is kept as a String and passed on
 * unparsed as "money". lpoint is an int that stays 0 until it is set.
 */
package com.welrizo.entity;

/**
 * 储值渠道的商品
 */
public class GoodsModel {
	private String amount;
	private String itemCode;
	private int lpoint;
	private String paymentType;
	private String coinname;
	private String currency;
	private String desc;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public int getLpoint() {
		return lpoint;
	}

	public void setLpoint(int lpoint) {
		this.lpoint = lpoint;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getCoinname() {
		return coinname;
	}

	public void setCoinname(String coinname) {
		this.coinname = coinname;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
