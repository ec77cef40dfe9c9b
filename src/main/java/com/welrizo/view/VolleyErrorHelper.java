/*
 * Logs a failed request's error text, then picks a toast. It shows the network-unavailable string
 * when there is no connected active network, and the server-down string otherwise.
 */
package com.welrizo.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 请求失败时告诉用户是网络还是服务器出了问题
 */
public class VolleyErrorHelper {

	public static void isNetworkConnectedandservice(Context context, String error) {
		Log.e("VolleyErrorHelper", "" + error);
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts the same as having no network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			ShowUI.Toast(context, WelrizoGetView.findStringByName(context, "toast_net_unavailable"));
		} else {
			ShowUI.Toast(context, WelrizoGetView.findStringByName(context, "generic_server_down"));
		}
	}
}
