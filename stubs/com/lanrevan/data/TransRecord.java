/*
 * Stand-in for the LanreVan pay SDK, which is not served here: only the members the project calls.
 */
package com.lanrevan.data;

public class TransRecord {

	public String transactionId, desc, productId, promotionId, imsi, imei, timestamp, sdkVersion, payType, uploadFlag;
	public int romVersion;
}
