/*
 * Stand-in for the LanreVan pay SDK, which is not served here: only the members the project calls.
 */
package com.lanrevan.pay;

import java.util.UUID;

public class ClientHelper {

	public static String generateTid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
