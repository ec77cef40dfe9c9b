/*
 * Stand-in for the LanreVan pay SDK, which is not served here: only the members the project calls.
 */
package com.lanrevan.interfaceClass;

public interface BlueInitCallback {

	void initComplete(String result, String desc);
}
