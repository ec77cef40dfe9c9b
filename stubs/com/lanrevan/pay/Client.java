/*
 * Stand-in for the LanreVan pay SDK, which is not served here: only the members the project calls.
 * init answers 200 at once; the bank pages are the LanreVan service's, reached through the platform server stand-in.
 */
package com.lanrevan.pay;

import android.content.Context;

import com.lanrevan.interfaceClass.BlueInitCallback;

public class Client {

	public static class BankChargeInfo {
		public String vnBankUrl, idBankUrl;
	}

	public static BankChargeInfo m_BankChargeInfo = new BankChargeInfo();
	private static String productId = "";
	private static String promotionId = "";
	private static int operator;

	public static void setRefInfo(String country, String key, int productId, String promotionId) {
		Client.productId = String.valueOf(productId);
		Client.promotionId = promotionId;
	}

	public static void init(Context context, BlueInitCallback callback) {
		m_BankChargeInfo.vnBankUrl = "https://pay.lanrevan.example/bank/vn";
		m_BankChargeInfo.idBankUrl = "https://pay.lanrevan.example/bank/id";
		operator = 1;
		callback.initComplete("200", "init success");
	}

	public static void exit() {
	}

	public static int getOperator() {
		return operator;
	}

	public static String getProductId() {
		return productId;
	}

	public static String getPromotionId() {
		return promotionId;
	}
}
