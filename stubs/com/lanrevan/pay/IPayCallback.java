/*
 * Stand-in for the LanreVan pay SDK, which is not served here: only the members the project calls.
 */
package com.lanrevan.pay;

public abstract class IPayCallback {

	public abstract void onFinished(BlueMessage message);

	public abstract String onPrepared();
}
