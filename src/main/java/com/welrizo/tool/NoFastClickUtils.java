/*
 * Treats a click as fast when less than 1000 ms have passed since the previous call. Every call,
 * fast or not, resets the shared timestamp.
 */
package com.welrizo.tool;

/**
 * 防止按钮被连续点击
 */
public class NoFastClickUtils {

	private static long lastClickTime = 0;

	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		boolean fast = time - lastClickTime < 1000;
		lastClickTime = time;
		return fast;
	}
}
