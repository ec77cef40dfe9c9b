/*
 * Stand-in for the LanreVan pay SDK, which is not served here: only the members the project calls.
 */
package com.lanrevan.data;

public class ErrorMessage {

	private static final String[] MESSAGES = { "Success", "Network error", "Parameter error", "Not initialized",
			"User cancel", "Payment failed", "Order error", "Card error", "SMS error", "Server time out" };

	public static String getMessage(byte code) {
		return code >= 0 && code < MESSAGES.length ? MESSAGES[code] : "Unknown error";
	}
}
