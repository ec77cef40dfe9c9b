/*
 * Logs a URL with its parameters as one verbose line. Each entry is appended as key=value&, so
 * "u?" with {a=1} logs "u?a=1&". Values are not URL-encoded, and the two-argument form uses the
 * tag "LogURL".
 */
package com.welrizo.tool;

import android.util.Log;

import java.util.Map;

/**
 * 打印请求的地址和参数
 */
public class LogURL {

	public static void v(String url, Map<String, String> map) {
		v("LogURL", url, map);
	}

	public static void v(String tag, String url, Map<String, String> map) {
		StringBuilder sb = new StringBuilder(url);
		for (Map.Entry<String, String> entry : map.entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		Log.v(tag, sb.toString());
	}
}
